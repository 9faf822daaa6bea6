/*
 * Stand-in for the pull-to-refresh library's PullToRefreshBase: a vertical LinearLayout around a
 * refreshable view, with a header label (placed by the subclass) and a footer label below it.
 * A touch drag down (when the view is at its top) or up (when at its bottom), allowed by the Mode,
 * of at least TRIGGER_DP dp and released there starts refreshing and calls the OnRefreshListener2;
 * a shorter drag shows the pull label and does nothing. onRefreshComplete ends the refreshing.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Touch handling here only swaps label texts: unlike the library's PullToRefreshBase, the content
 * never scrolls with the drag and the header does not slide in, so release is judged at a fixed dp
 * distance from touch-down rather than against the header's height after friction.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /** Drag distance (dp) from the touch-down point that, released, starts a refresh. */
    public static final int TRIGGER_DP = 60;

    private static final int NONE = 0;
    private static final int DOWN = 1;
    private static final int UP = 2;

    /**
     * Unlike the library's Mode, these are separate constants rather than aliases of
     * PULL_FROM_START and PULL_FROM_END, and MANUAL_REFRESH_ONLY is absent.
     */
    public enum Mode {
        DISABLED, PULL_DOWN_TO_REFRESH, PULL_UP_TO_REFRESH, BOTH;

        boolean canPullDown() {
            return this == PULL_DOWN_TO_REFRESH || this == BOTH;
        }

        boolean canPullUp() {
            return this == PULL_UP_TO_REFRESH || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T mRefreshableView;
    private final Label mHeader;
    private final Label mFooter;
    private final int mTouchSlop;
    private final int mTriggerDistance;

    private Mode mMode = Mode.PULL_DOWN_TO_REFRESH;
    private OnRefreshListener2<T> mOnRefreshListener;
    private boolean mShowIndicator = true;
    private int mPull = NONE;
    private boolean mOverTrigger;
    private int mRefreshing = NONE;
    private boolean mLoadIndicator;
    private float mDownY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = Math.round(TRIGGER_DP * getResources().getDisplayMetrics().density);
        mHeader = new Label(context, "Pull to refresh");
        mFooter = new Label(context, "Pull to load more");
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooter.view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        placeHeader(mRefreshableView, mHeader.view);
        render();
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Puts the header label where the user sees it above the content. */
    protected abstract void placeHeader(T refreshableView, View header);

    protected abstract boolean isReadyForPullDown();

    protected abstract boolean isReadyForPullUp();

    /** Called when a pull starts a refresh, before the listener; down is true for the header end. */
    protected void onRefreshStarted(boolean down) {
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public Mode getMode() {
        return mMode;
    }

    public void setMode(Mode mode) {
        mMode = mode;
        if (mPull != NONE && !(mPull == DOWN ? mode.canPullDown() : mode.canPullUp())) {
            mPull = NONE;
            render();
        }
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * The library adds or removes its indicator arrows here; this stub stores the flag and never
     * reads it.
     */
    public void setShowIndicator(boolean show) {
        mShowIndicator = show;
    }

    /** True while a pulled refresh runs or the loading header shows. */
    public boolean isRefreshing() {
        return mRefreshing != NONE || mLoadIndicator;
    }

    public void onRefreshComplete() {
        mRefreshing = NONE;
        mLoadIndicator = false;
        render();
    }

    /** Shows or hides the header's refreshing label without calling the listener. */
    protected void setLoadIndicator(boolean show) {
        mLoadIndicator = show;
        render();
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return getLoadingLayoutProxy(true, true);
    }

    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        List<Label> labels = new ArrayList<>();
        if (includeStart) {
            labels.add(mHeader);
        }
        if (includeEnd) {
            labels.add(mFooter);
        }
        return new Proxy(labels);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPull = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPull == NONE) {
                    startPullIfReady(ev.getY() - mDownY);
                }
                break;
            default:
                break;
        }
        return mPull != NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mPull == NONE && !canPull()) {
            return false;
        }
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPull = NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPull == NONE) {
                    startPullIfReady(dy);
                } else {
                    updatePull(dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mPull != NONE) {
                    updatePull(dy);
                    endPull(mOverTrigger);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mPull != NONE) {
                    endPull(false);
                }
                return true;
            default:
                return true;
        }
    }

    private boolean canPull() {
        return mMode != Mode.DISABLED && mRefreshing == NONE;
    }

    private void startPullIfReady(float dy) {
        // Unlike the library, which by default also needs the vertical move to exceed the
        // horizontal one, this stub starts a pull on vertical distance alone.
        if (dy > mTouchSlop && mMode.canPullDown() && isReadyForPullDown()) {
            mPull = DOWN;
        } else if (dy < -mTouchSlop && mMode.canPullUp() && isReadyForPullUp()) {
            mPull = UP;
        } else {
            return;
        }
        updatePull(dy);
    }

    private void updatePull(float dy) {
        mOverTrigger = (mPull == DOWN ? dy : -dy) >= mTriggerDistance;
        render();
    }

    private void endPull(boolean refresh) {
        int end = mPull;
        mPull = NONE;
        mOverTrigger = false;
        if (!refresh) {
            render();
            return;
        }
        mRefreshing = end;
        render();
        onRefreshStarted(end == DOWN);
        // The library calls the listener once the header has smoothly scrolled into view; this
        // stub calls it at once, inside the touch-up handling.
        if (mOnRefreshListener != null) {
            if (end == DOWN) {
                mOnRefreshListener.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener.onPullUpToRefresh(this);
            }
        }
    }

    private void render() {
        if (mPull == DOWN) {
            mHeader.show(mOverTrigger ? mHeader.release : mHeader.pull, false);
        } else if (mRefreshing == DOWN || mLoadIndicator) {
            mHeader.show(mHeader.refreshing, true);
        } else {
            mHeader.hide();
        }
        if (mPull == UP) {
            mFooter.show(mOverTrigger ? mFooter.release : mFooter.pull, false);
        } else if (mRefreshing == UP) {
            mFooter.show(mFooter.refreshing, true);
        } else {
            mFooter.hide();
        }
    }

    /** One end's label: a centred TextView and its texts. */
    private static final class Label {
        final TextView view;
        CharSequence pull;
        CharSequence release = "Release to refresh";
        CharSequence refreshing = "Loading...";
        CharSequence lastUpdated = "";
        Drawable drawable;

        Label(Context context, CharSequence pullText) {
            pull = pullText;
            view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            view.setTextColor(Color.GRAY);
            int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
            view.setPadding(pad, pad, pad, pad);
            view.setCompoundDrawablePadding(pad);
        }

        void show(CharSequence text, boolean withDrawable) {
            boolean hasUpdated = lastUpdated != null && lastUpdated.length() > 0;
            view.setText(hasUpdated ? text + "\n" + lastUpdated : text);
            // The library's header image shows while pulling as well; here the loading drawable
            // appears only with the refreshing label.
            view.setCompoundDrawablesWithIntrinsicBounds(withDrawable ? drawable : null, null, null, null);
            view.setVisibility(VISIBLE);
        }

        void hide() {
            view.setVisibility(GONE);
        }
    }

    private final class Proxy implements ILoadingLayout {
        private final List<Label> mLabels;

        Proxy(List<Label> labels) {
            mLabels = labels;
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            for (Label l : mLabels) {
                l.lastUpdated = label;
            }
            render();
        }

        @Override
        public void setLoadingDrawable(Drawable drawable) {
            for (Label l : mLabels) {
                l.drawable = drawable;
            }
            render();
        }

        @Override
        public void setPullLabel(CharSequence label) {
            for (Label l : mLabels) {
                l.pull = label;
            }
            render();
        }

        @Override
        public void setRefreshingLabel(CharSequence label) {
            for (Label l : mLabels) {
                l.refreshing = label;
            }
            render();
        }

        @Override
        public void setReleaseLabel(CharSequence label) {
            for (Label l : mLabels) {
                l.release = label;
            }
            render();
        }
    }
}

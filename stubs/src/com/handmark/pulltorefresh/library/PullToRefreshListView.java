/*
 * Stand-in for the pull-to-refresh library's PullToRefreshListView: a real ListView (made with the
 * same XML attributes, id android.R.id.list) whose first header row is the pull-down label, so the
 * adapter's item i sits at list position i + 1. Pull up shows the footer label below the list.
 * OnLastItemVisibleListener fires when scrolling settles (SCROLL_STATE_IDLE) with the last row
 * visible. onLoadRefreshing(true) shows the header's refreshing label without calling the listener;
 * onLoadRefreshing(false), onLoadRefreshingEnd() and onRefreshComplete() hide it.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private OnLastItemVisibleListener mOnLastItemVisibleListener;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    public void onLoadRefreshing(boolean show) {
        setLoadIndicator(show);
    }

    public void onLoadRefreshingEnd() {
        setLoadIndicator(false);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new InnerListView(context, attrs);
        list.setId(android.R.id.list);
        return list;
    }

    @Override
    protected void placeHeader(ListView list, View header) {
        FrameLayout row = new FrameLayout(getContext());
        row.addView(header, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        list.addHeaderView(row, null, false);
    }

    @Override
    protected void onRefreshStarted(boolean down) {
        if (down) {
            getRefreshableView().setSelection(0);
        }
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView list = getRefreshableView();
        Adapter adapter = list.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        // Position 0 is the header row; a list whose first item (position 1) is at its top is at its top.
        if (list.getFirstVisiblePosition() > 1) {
            return false;
        }
        View first = list.getChildAt(0);
        return first == null || first.getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListView list = getRefreshableView();
        Adapter adapter = list.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        int lastVisible = list.getLastVisiblePosition();
        if (lastVisible < list.getCount() - 1) {
            return false;
        }
        View last = list.getChildAt(lastVisible - list.getFirstVisiblePosition());
        return last == null || last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    /** A ListView that watches its own scrolling and passes it on to the listener the app sets. */
    private final class InnerListView extends ListView implements AbsListView.OnScrollListener {
        private AbsListView.OnScrollListener mAppScrollListener;
        private boolean mLastItemVisible;

        InnerListView(Context context, AttributeSet attrs) {
            super(context, attrs);
            super.setOnScrollListener(this);
        }

        @Override
        public void setOnScrollListener(AbsListView.OnScrollListener listener) {
            mAppScrollListener = listener;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            mLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
            if (mAppScrollListener != null) {
                mAppScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible && mOnLastItemVisibleListener != null) {
                mOnLastItemVisibleListener.onLastItemVisible();
            }
            if (mAppScrollListener != null) {
                mAppScrollListener.onScrollStateChanged(view, scrollState);
            }
        }
    }
}

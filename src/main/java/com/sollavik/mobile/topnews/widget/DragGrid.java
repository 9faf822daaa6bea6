/*
 * The touch point is recorded on ACTION_DOWN in both onInterceptTouchEvent and onTouchEvent,
 * because the long-click callback receives no event. onItemLongClick starts the drag and takes a
 * bitmap copy of the item. While dragging, onTouchEvent takes every event: it updates the touch
 * point, and moveTo asks the adapter to exchange positions. stopDrag resets the state and hands
 * touches back. drawChild and dispatchDraw paint the floating copy in place of the picked cell.
 * The adapter must be a DragAdapter for any of this to start.
 */
package com.sollavik.mobile.topnews.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sollavik.mobile.topnews.adapter.DragAdapter;

/**
 * The grid of the user's channels. A long press on a movable channel picks it up; while the
 * finger moves, the channel under it swaps places with the picked one through
 * DragAdapter.exchange, and lifting the finger drops it there. The first FIXED_COUNT channels stay
 * in place. The grid shows all its rows at full height, for use inside a scroll view.
 */
public class DragGrid extends GridView implements AdapterView.OnItemLongClickListener {

    /** Channels at positions below this neither move nor take another channel's place. */
    private static final int FIXED_COUNT = 5;

    /**
     * An alpha of 180 out of 255 makes the floating copy partly see-through.
     */
    private final Paint mFloatPaint = new Paint();
    private boolean mDragging;
    /**
     * Adapter position of the picked channel. It moves along with the channel after each exchange.
     */
    private int mDragPosition = INVALID_POSITION;
    private Bitmap mDragBitmap;
    /**
     * The latest finger position in grid coordinates. It is used for the long-press offset and for
     * where the copy is drawn.
     */
    private int mTouchX;
    private int mTouchY;
    /** Where the finger sits inside the picked item, so the copy follows without jumping. */
    private int mOffsetX;
    private int mOffsetY;

    public DragGrid(Context context) {
        super(context);
        init();
    }

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mFloatPaint.setAlpha(180);
        setOnItemLongClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large size makes GridView measure every row. Shifting right by 2
        // keeps the value clear of the two mode bits of a MeasureSpec.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Saved before a child can take the event, because the long-press handler needs this
            // point.
            mTouchX = (int) ev.getX();
            mTouchY = (int) ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false leaves fixed channels and other adapters to normal click handling.
        if (position < FIXED_COUNT || !(getAdapter() instanceof DragAdapter)) {
            return false;
        }
        mDragPosition = position;
        // For example, a touch at (130, 260) on an item whose top-left is (100, 200) gives an
        // offset of (30, 60), so the copy is drawn 30 and 60 pixels up and left of the finger.
        mOffsetX = mTouchX - view.getLeft();
        mOffsetY = mTouchY - view.getTop();
        // Null for a view with no size. The drag still runs, but no copy is drawn.
        mDragBitmap = snapshot(view);
        mDragging = true;
        ((DragAdapter) getAdapter()).setShowDropItem(false);
        // The grid sits in a scroll view, which must not take the drag for a scroll.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        invalidate();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchX = (int) ev.getX();
            mTouchY = (int) ev.getY();
        }
        if (!mDragging) {
            return super.onTouchEvent(ev);
        }
        // While dragging, every event moves the point where the copy is drawn.
        mTouchX = (int) ev.getX();
        mTouchY = (int) ev.getY();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            moveTo(mTouchX, mTouchY);
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
            // One last move before the drop, so a cell reached without an ACTION_MOVE still
            // exchanges.
            moveTo(mTouchX, mTouchY);
            stopDrag(ev);
            break;
        case MotionEvent.ACTION_CANCEL:
            // A cancel stops at the last exchanged position; exchanges already made stay in place.
            stopDrag(ev);
            break;
        default:
            break;
        }
        // Consuming every event while dragging keeps GridView from treating the gesture as a
        // scroll or a click.
        return true;
    }

    private void moveTo(int x, int y) {
        int position = pointToPosition(x, y);
        // Skips the gaps between cells, the fixed channels and the picked cell itself.
        if (position == INVALID_POSITION || position < FIXED_COUNT || position == mDragPosition) {
            return;
        }
        ((DragAdapter) getAdapter()).exchange(mDragPosition, position);
        // Tracks the picked channel at its new position, so the next move exchanges from there.
        mDragPosition = position;
    }

    private void stopDrag(MotionEvent ev) {
        mDragging = false;
        mDragPosition = INVALID_POSITION;
        mDragBitmap = null;
        DragAdapter adapter = (DragAdapter) getAdapter();
        adapter.setShowDropItem(true);
        // Rebinds the cells so the picked channel is drawn normally again.
        adapter.notifyDataSetChanged();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        // Lets the grid end its own pending press and long-press state.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        invalidate();
    }

    private static Bitmap snapshot(View view) {
        // Bitmap.createBitmap rejects a zero width or height, so such views give no copy.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** While dragging, the cell of the picked channel stays empty; its copy follows the finger. */
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (mDragging && mDragPosition != INVALID_POSITION
                && indexOfChild(child) == mDragPosition - getFirstVisiblePosition()) {
            return false;
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The copy is drawn after the children, so it lies on top of them.
        super.dispatchDraw(canvas);
        if (mDragging && mDragBitmap != null) {
            canvas.drawBitmap(mDragBitmap, mTouchX - mOffsetX, mTouchY - mOffsetY, mFloatPaint);
        }
    }
}

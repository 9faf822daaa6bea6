/*
 * setParam supplies the tab row and the two shade views. After that, updateShades runs on every
 * scroll and after each layout, comparing the scroll offset and the visible width with the width
 * of the tab row. Before setParam nothing changes. The screen width and the more-channels button
 * are used only to estimate the visible width while this view has no width yet.
 */
package com.sollavik.mobile.topnews.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * The channel tab strip. The left shade shows while tabs are hidden to the left, the right shade
 * while tabs are hidden to the right.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

    private View mContent;
    private ImageView mShadeLeft;
    private ImageView mShadeRight;
    private View mMoreColumns;
    /**
     * A fallback for the visible width, used until layout gives this view a real width.
     */
    private int mScreenWidth;

    public ColumnHorizontalScrollView(Context context) {
        super(context);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param activity the host screen
     * @param screenWidth the device width in pixels, used until this view has been laid out
     * @param content the row holding the tabs
     * @param shadeLeft shown while tabs are hidden to the left
     * @param shadeRight shown while tabs are hidden to the right
     * @param moreColumns the "more channels" button next to the strip
     * @param column the container of the strip and the button
     */
    public void setParam(Activity activity, int screenWidth, View content, ImageView shadeLeft,
            ImageView shadeRight, View moreColumns, View column) {
        this.mScreenWidth = screenWidth;
        this.mContent = content;
        this.mShadeLeft = shadeLeft;
        this.mShadeRight = shadeRight;
        this.mMoreColumns = moreColumns;
        // Sets the shades right away so they are correct before any scroll or layout.
        updateShades(getScrollX());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateShades(l);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateShades(getScrollX());
    }

    private void updateShades(int scrollX) {
        // Does nothing until setParam has supplied the views.
        if (mContent == null || mShadeLeft == null || mShadeRight == null) {
            return;
        }
        int visibleWidth = getWidth();
        if (visibleWidth == 0) {
            // Before layout getWidth is 0, so the width is estimated as the screen width minus the
            // button. The button itself counts as 0 if it has not been laid out yet.
            visibleWidth = mScreenWidth - (mMoreColumns != null ? mMoreColumns.getWidth() : 0);
        }
        int contentWidth = mContent.getWidth();
        // Any offset past 0 means some tabs are off the left edge.
        mShadeLeft.setVisibility(scrollX > 0 ? View.VISIBLE : View.GONE);
        // For example, with a 900 px row and a 600 px view: at scrollX 0, 900 > 600 shows the
        // right shade; at scrollX 300, 900 > 900 is false, so it hides once the last tab is fully
        // shown.
        mShadeRight.setVisibility(contentWidth > scrollX + visibleWidth ? View.VISIBLE : View.GONE);
    }
}

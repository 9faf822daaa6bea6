/*
 * Extends WebView so that one optional listener receives each scroll position change after the
 * WebView's own handling. Setting a listener replaces the previous one, and setting null stops the
 * reports.
 */
package com.sollavik.mobile.topnews.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that reports every scroll change to one listener, so a detail page can load more
 * comments when the reader nears the bottom.
 */
public class ScrollWebView extends WebView {

    private ScrollInterface mScrollInterface;

    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The field stays null until a listener is set, so scrolls before that are not reported
        // anywhere.
        if (mScrollInterface != null) {
            mScrollInterface.onSChanged(l, t, oldl, oldt);
        }
    }

    /**
     * Holds only one listener; a second call replaces the first rather than adding to it.
     */
    public void setOnCustomScroolChangeListener(ScrollInterface scrollInterface) {
        this.mScrollInterface = scrollInterface;
    }

    public interface ScrollInterface {
        void onSChanged(int l, int t, int oldl, int oldt);
    }
}

/*
 * Adds nothing to ViewPager: both constructors only pass their arguments through, so paging,
 * swiping and touch handling are the library's own.
 */
package com.sollavik.mobile.topnews.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of channel pages under the channel tab strip; pages change by swipe or by tab.
 */
public class ScrollViewPager extends ViewPager {

    public ScrollViewPager(Context context) {
        super(context);
    }

    public ScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

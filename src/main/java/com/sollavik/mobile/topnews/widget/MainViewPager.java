/*
 * Both touch handlers return false, so the pager never intercepts or consumes a touch. Every
 * gesture goes to the pages' own views, and the page changes only when code sets the current item.
 * The list of pages is stored through setFragmentList; nothing in this class reads it.
 */
package com.sollavik.mobile.topnews.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sollavik.mobile.topnews.ui.BaseMainFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's pager of the bottom tabs (news, topics, profile). Pages change only through
 * the tabs, so horizontal swipes stay with the channel pager and tab strip inside each page.
 */
public class MainViewPager extends ViewPager {

    private List<BaseMainFragment> mFragmentList = new ArrayList<BaseMainFragment>();

    public MainViewPager(Context context) {
        super(context);
    }

    public MainViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The pages, in tab order. */
    public void setFragmentList(List<BaseMainFragment> fragmentList) {
        this.mFragmentList = fragmentList;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting leaves every touch to the child views of the current page.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Not consuming a touch passes it back to the parent, so the pager never scrolls by a
        // drag.
        return false;
    }
}

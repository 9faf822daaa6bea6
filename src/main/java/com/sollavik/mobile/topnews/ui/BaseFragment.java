package com.sollavik.mobile.topnews.ui;

import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the pager pages (one news or topic channel). The pager tells a page that it became
 * visible through setUserVisibleHint; the page then loads its data once its views exist.
 */
public abstract class BaseFragment extends Fragment {

    /** True while this page is the one the user sees in its pager. */
    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    /**
     * Loads the page's data; subclasses return early until their views are ready and the page is
     * visible.
     */
    protected abstract void lazyLoad();

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getFragmentTag());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getFragmentTag());
    }

    public abstract String getFragmentTag();
}

/*
 * isVisible follows every hint, and only a true hint calls lazyLoad. A page shown several times
 * therefore loads each time unless the subclass guards against it.
 */
package com.sollavik.mobile.topnews.ui;

/**
 * Base of the pager pages (one news or topic channel). The pager tells a page that it became
 * visible through setUserVisibleHint; the page then loads its data once its views exist. The
 * analytics page start and end come from BaseMainFragment.
 */
public abstract class BaseFragment extends BaseMainFragment {

    /** True while this page is the one the user sees in its pager. */
    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Set before lazyLoad, so the subclass's visibility check sees the new value.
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
}

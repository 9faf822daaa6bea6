/*
 * A plain holder of three int paging values, each 0 until set.
 */
package com.sollavik.mobile.topnews.api.bean;

/**
 * Paging fields shared by the list beans: how many pages there are, which one this is and how
 * many items a page holds.
 */
public class BasePageDetail {

    /**
     * The fields have capitalized names, used only by the getters and setters.
     */
    private int PageCount;
    private int PageIndex;
    private int PageSize;

    public int getPageCount() {
        return PageCount;
    }

    public void setPageCount(int pageCount) {
        PageCount = pageCount;
    }

    public int getPageIndex() {
        return PageIndex;
    }

    public void setPageIndex(int pageIndex) {
        PageIndex = pageIndex;
    }

    public int getPageSize() {
        return PageSize;
    }

    public void setPageSize(int pageSize) {
        PageSize = pageSize;
    }
}

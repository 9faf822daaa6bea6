/*
 * Gives callers one way to read paged results: items by zero-based index below getCount, the page
 * count, and a current page number that can be read and set.
 */
package com.sollavik.mobile.topnews.api.bean;

/**
 *
 * 统一获取列表数据接口
 */
public interface IListableObject {
	                                         
    public int getCurrentPage();
	
    public void setCurrPage(int value);

    public Object getObject(int index);
    
    /**
	 * 总个数
	 */
    public int getCount();
    /**
	 * 总页数
	 */
    public int getPageCount();
}

/*
 * Integer codes 1 and 2 choosing between platform and WebView display.
 */
package com.sollavik.mobile.topnews.config;

public class NewsViewType {
	/**
	 * 平台
	 * */
	public static final int Platform = 1;
	/**
	 * WebView
	 * */
	public static final int WebView = 2;
}

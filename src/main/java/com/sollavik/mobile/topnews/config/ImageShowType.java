/*
 * Integer constants 0, 1 and 2 naming image display styles, compared as plain ints.
 */
package com.sollavik.mobile.topnews.config;

public class ImageShowType {
	/**
	 * 无图
	 * */
	public static final int Small = 0;
	/**
	 * 一图居左
	 * */
	public static final int Big = 1;
	/**
	 * 三图
	 * */
	public static final int Middle = 2;
}

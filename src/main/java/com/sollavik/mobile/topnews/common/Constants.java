/*
 * Shared string keys naming the day/night mode and font size settings.
 */
package com.sollavik.mobile.topnews.common;

public class Constants {
	public static final String DayNightModelKey = "DayNightModelKey"; // 昼夜模式Key
	public static final String FontModelKey = "FontModelKey"; // 字体大小Key
}

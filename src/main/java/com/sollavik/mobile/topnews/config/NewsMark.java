/*
 * Integer codes marking the kind of a news item; the content marks run from 0 to 8, and the
 * advertising marks sit apart at 100, 101 and 102, with AdvThread at 101 declared after AdvOther
 * at 102.
 */
package com.sollavik.mobile.topnews.config;

public class NewsMark {
	/**
	 * 普通新闻
	 * */
	public static final int General = 0;
	/**
	 * 小编推荐
	 * */
	public static final int Recommend = 1;
	/**
	 * 热门
	 * */
	public static final int Hot = 2;
	/**
	 * 小编精选
	 * */
	public static final int Choice = 3;
	/**
	 * 置顶
	 * */
	public static final int Top = 4;
	/**
	 * 专题
	 * */
	public static final int Topic = 5;
	/**
	 * 百科
	 * */
	public static final int Baike = 6;

	/**
	 * 图集
	 */
	public static final int Pic = 7;

	/**
	 * 视频
	 */
	public static final int Video = 8;
	/**
	 * 外部联盟广告
	 */
	public static final int Adv = 100;
	public static final int AdvOther = 102; // 外部联盟广告
	public static final int AdvThread = 101; // 自己数据库添加的社区帖子广告
}

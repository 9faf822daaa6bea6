/*
 * Integer codes 1 to 3 naming where a list item comes from.
 */
package com.sollavik.mobile.topnews.config;

public class NewsSourceType {

    // 1 社区帖子 2 新闻资讯 3 视频
    public static final int Thread = 1;
    public static final int News = 2;
    public static final int Video = 3;
}

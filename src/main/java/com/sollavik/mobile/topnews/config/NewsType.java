/*
 * Integer content type codes grouped by tens: 10 to 14, then 21 and 22, then 31 alone, and 100 to
 * 102 for the advertising types.
 */
package com.sollavik.mobile.topnews.config;

/**
 * 内容类型
 *
 */
public class NewsType {
    public static final int Topic = 10; // 10 专栏，11 文章，12 问政 13 视频
    public static final int News = 11;
    public static final int Content = 12;
    public static final int Video = 13;
    public static final int Pic = 14;
    public static final int TopicVoice = 21;
    public static final int Thread = 22;
    public static final int Baike = 31;
    public static final int AD = 100;
    public static final int AD_News = 101;
    public static final int AD_download = 102;

}

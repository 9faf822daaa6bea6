/*
 * Holds plain int codes with no logic: news types, tags for cache and vote or reply actions, and
 * loop counts for detail caching.
 */
package com.sollavik.mobile.topnews.api;

public class ConstantApi {
    // 微信应用id
    public final static String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

    // 新闻类型，新闻和专题
    public static final int NEWSTYPE_NEWS = 1;
    public static final int NEWSTYPE_TOPIC = 2;

    // 消失 、顶、踩、回复、踩别人评论、顶别人评论的 标识
    public static final int DELETETOCACHE = 1;
    /**
     * The cache codes 0 to 2, the vote codes 11 to 14 and the reply codes 21 and 22 are all
     * distinct, so one int field can hold any of them without a clash.
     */
    public static final int ADDTOCACHE = 0;
    public static final int LISTTOCACHE = 2;
    public static final int DINGNEWS = 11;
    public static final int STEPNEWS = 12;
    public static final int DINGREPLY = 13;
    public static final int STEPREPLY = 14;
    public static final int REPLYNEWS = 21; // 发表评论
    public static final int REPLYCOMMENT = 22; // 回复别人的评论

    public static final int CACHEDETAIL_LOOPTIME_ZERO = 0;
    public static final int CACHEDETAIL_LOOPTIME_ONE = 1;
    public static final int CACHEDETAIL_LOOPTIME_TWO = 2;

}

/*
 * Holds the backend endpoint URLs as string constants, each made by joining a base URL with an
 * endpoint path. Most end in "?" or "/?" so that callers can append "key=value" pairs directly, as
 * NewsApi does for platform login and the mobile check. The constants are compile-time values, so
 * changing a base changes every URL built from it.
 */
package com.sollavik.mobile.topnews.api;

/**
 * 接口域名地址
 */
public class ApiConfig {
    /**
     * Base for most endpoints. Both bases hold the same text, so which one a constant uses makes
     * no difference until they differ.
     */
    private static final String API_URL_BASE_REQUEST = "http://v1.api.newsapp.example/ttapi/";
    /**
     * Second base, used by register, login, verification code, profile updates, logout, the
     * message lists and the uninterested endpoint.
     */
    private static final String API_URL_BASE_REQUEST3 = "http://v1.api.newsapp.example/ttapi/";

    /**
     * NewsApi.checkMobileUsed appends "mobile=" straight after the trailing "?".
     */
    public static final String API_URL_CHECKMOBILEUSED = API_URL_BASE_REQUEST + "checkMobileExist?";

    public static final String API_URL_GET_CHANNELLIST = API_URL_BASE_REQUEST + "ChannelList?";

    /**
     * NewsApi.getNewsBeanList builds this path from its own literal instead of this constant, and
     * most other NewsApi GET methods do the same for their paths, so edits here do not reach those
     * requests.
     */
    public static final String API_URL_GET_NEWSLIST = API_URL_BASE_REQUEST + "List/?";

    public static final String API_URL_GET_ESSENCENEWSLIST = API_URL_BASE_REQUEST + "EssenceArticleList/?";


    public static final String API_URL_GET_NEWSDETAIL = API_URL_BASE_REQUEST + "ArtDetailed?";

    public static final String API_URL_GET_NEWSDETAILNEW = API_URL_BASE_REQUEST + "Detailed?";

    public static final String API_URL_GET_ESSENCEDETAILNEW = API_URL_BASE_REQUEST + "EssenceDetailed?";

    public static final String API_URL_GET_PUSHDETAILNEW = API_URL_BASE_REQUEST + "NoticeDetailed?";

    public static final String API_URL_GET_SEARCH = API_URL_BASE_REQUEST + "SearchTag?";

    public static final String API_URL_GET_NEWSCOMMENT = API_URL_BASE_REQUEST + "MoreArtCmtList?";

    /**
     * NewsApi.getClientConfig requests this URL as it is, with nothing after the "?".
     */
    public static final String API_URL_GET_CLIENTCFT = API_URL_BASE_REQUEST + "CheckClientCfg?";// 获取配置文件

    public static final String API_URL_GET_DIALOGTIPS = API_URL_BASE_REQUEST + "DialogTips?";// 获取启动页的对话提示

    public static final String API_URL_GET_USER = API_URL_BASE_REQUEST + "UserCreate?";// 注册用户

    public static final String API_URL_GET_ArtCmtReplyList = API_URL_BASE_REQUEST + "ArtCmtReplyList?";// 查看新闻下评论的所有回复列表


    public static final String API_URL_POST_VIEW = API_URL_BASE_REQUEST + "Log_viewArticle?";

    public static final String API_URL_POST_EXPOSURE = API_URL_BASE_REQUEST + "Log_articleExposure?";

    public static final String API_URL_USER_OPT = API_URL_BASE_REQUEST + "OptArt?";// 设置新闻的相关属性

    public static final String API_URL_USER_REPORT = API_URL_BASE_REQUEST + "ReportAccusation?";// 举报

    public static final String API_URL_USER_SHARENEWS = API_URL_BASE_REQUEST + "ShareArt?";// 分享成功后记录

    public static final String API_URL_USER_COMMEN = API_URL_BASE_REQUEST + "PublishArtCmt?";// 发表评论

    public static final String API_URL_USER_COMMENTOPT = API_URL_BASE_REQUEST + "DingArtCmt?";// 顶或踩评论

    public static final String API_URL_USER_Register = API_URL_BASE_REQUEST3 + "Reg/?";// 普通注册

    public static final String API_URL_USER_LOGIN = API_URL_BASE_REQUEST3 + "Login/?";// 用户登录
    
    /**
     * NewsApi.PlatformLogin appends "token=" directly after the "?", so this constant must keep
     * its trailing "?".
     */
    public static final String API_URL_PLATFORMLOGIN = API_URL_BASE_REQUEST + "PlatformLogin?";// 第三方登录

    public static final String API_URL_USER_IdentifyingCode = API_URL_BASE_REQUEST3 + "IdentifyingCode/?";// 验证码

    /**
     * Uses the first base, while the account-editing endpoints around it use the second.
     */
    public static final String API_URL_USER_ReSetPwd = API_URL_BASE_REQUEST + "ReSetPwd/?";// 重置密码

    public static final String API_URL_USER_UpdateNick = API_URL_BASE_REQUEST3 + "UpdateNickName/?";// 修改昵称

    public static final String API_URL_USER_UpdateSign = API_URL_BASE_REQUEST3 + "UpdateSignature/?";// 修改个性签名

    public static final String API_URL_USER_UpdatePhoto = API_URL_BASE_REQUEST3 + "UpdateAvatar/?";// 修改用户头像

    public static final String API_URL_USER_Logout = API_URL_BASE_REQUEST3 + "Logout/?";// 用户注销

    public static final String API_URL_USER_SysMsgList = API_URL_BASE_REQUEST3 + "SysMsgList/?";// 系统消息列表

    public static final String API_URL_USER_NoticeList = API_URL_BASE_REQUEST3 + "MsgList/?";// 回复我的消息

    /**
     * Has the same path as API_URL_USER_ReplyList but is built on the other base, so the two URLs
     * match only while the bases are equal.
     */
    public static final String API_URL_USER_NoticeDetail = API_URL_BASE_REQUEST3 + "CommentDetail/?";// 回复通知详情

    public static final String API_URL_USER_DisLike = API_URL_BASE_REQUEST3 + "Uninterested?";// 不感兴趣

    public static final String API_URL_USER_COLLECTCONTENT = API_URL_BASE_REQUEST + "CollectContent?";// 收藏列表

    public static final String API_URL_USER_REMOVECOLLECTION = API_URL_BASE_REQUEST + "RemoveCollection?";// 移除收藏

    public static final String API_URL_USER_ReplyList = API_URL_BASE_REQUEST + "CommentDetail/?";// 评论回复列表

    // 获取所有未读消息条数
    public static final String URL_MESSAGE_Count_REQUEST = API_URL_BASE_REQUEST + "CheckTips/?";

    // 推送通知
    public static final String API_URL_USER_ACTION = API_URL_BASE_REQUEST + "Notify/";

    // 更新推送消息
    public static final String API_URL_PUSH_UPDATE = API_URL_BASE_REQUEST + "UpdateNotice?";

    // 拉取推送消息
    public static final String API_URL_PUSH_CONFIG = API_URL_BASE_REQUEST + "NoticeConfig?";

    // 广告get请求
    public static final String API_URL_AD_TIEXUECONTENT_BIG = API_URL_BASE_REQUEST + "MerlinDetailAdList";
    // 广告get请求
    public static final String API_URL_AD_TIEXUECONTENT_SMALL = API_URL_BASE_REQUEST + "MerlinDetailCurrentAdList";

}

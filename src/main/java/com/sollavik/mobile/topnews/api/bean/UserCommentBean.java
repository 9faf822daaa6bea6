/*
 * Pairs a reply with the news article it belongs to, built from one JSON object that nests both.
 */
package com.sollavik.mobile.topnews.api.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCommentBean implements Serializable{

	private static final long serialVersionUID = -5520711314460703830L;

	private ReplyBean mReply;
	
	private NewsBean mNews;


	/**
     * @return the reply
     */
    public ReplyBean getReply() {
        return mReply;
    }

    /**
     * @param reply the reply to set
     */
    public void setReply(ReplyBean reply) {
        this.mReply = reply;
    }

    /**
     * @return the news
     */
    public NewsBean getNews() {
        return mNews;
    }

    /**
     * @param news the news to set
     */
    public void setNews(NewsBean news) {
        this.mNews = news;
    }

    /**
     * Needs both "commentInfo" and "simpleArticleInfo" as nested objects; getJSONObject throws
     * JSONException if either is missing or not an object, so either a complete bean is returned
     * or none.
     */
    public static UserCommentBean parse(JSONObject obj) throws JSONException {
        UserCommentBean msg = new UserCommentBean();
        msg.setReply(ReplyBean.parse(obj.getJSONObject("commentInfo")));
        msg.setNews(NewsBean.parse(obj.getJSONObject("simpleArticleInfo")));
        return msg;
    }

}

/*
 * Models a comment and its replies. parse copies the comment's scalar fields from a JSON object
 * and, when a "ReplyList" array is present, calls itself on each entry. Replies therefore form a
 * tree with one ReplyBean per node, as deep as the JSON nests them. Each level keeps the array
 * order of its source.
 */
package com.sollavik.mobile.topnews.api.bean;

import com.sollavik.mobile.topnews.utils.JSONUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyBean implements Serializable {
    
    private static final long serialVersionUID = 4686422024874543369L;
    
    private int id;
    private int articleId;
    private int publisherId;
    private String publisherName;
    private String publisherIcon;
    private String content;
    private int dingCount;
    private int mark;
    /**
     * Ids of the comments this one answers, read from "TopTargetCommentId" and "TargetCommentId",
     * with 0 passed as the default for both.
     */
    private int topTargetCommentId;
    private int targetCommentId;
    /**
     * The user being answered, read from "TargetUserId" and "TargetUserName".
     */
    private int targetUserID;
    private String targetUserName;
    /**
     * A boxed Long that stays null until parse or the setter assigns it, so unboxing it on a bean
     * built by hand throws NullPointerException.
     */
    private Long createTime;
    /**
     * Child replies built by parse from "ReplyList"; each child can hold its own children.
     */
    private List<ReplyBean> DataList = new ArrayList<ReplyBean>();
    // 回复数
    private int CommentCount;
    
    public int getId() {
        return id;
    }
    
    public void setId(int id) {
        this.id = id;
    }
    
    public int getArticleId() {
        return articleId;
    }
    
    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }
    
    public int getPublisherId() {
        return publisherId;
    }
    
    public void setPublisherId(int publisherId) {
        this.publisherId = publisherId;
    }
    
    public String getPublisherName() {
        return publisherName;
    }
    
    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }
    
    public String getPublisherIcon() {
        return publisherIcon;
    }
    
    public void setPublisherIcon(String publisherIcon) {
        this.publisherIcon = publisherIcon;
    }
    
    public String getContent() {
        return content;
    }
    
    public void setContent(String content) {
        this.content = content;
    }
    
    public int getDingCount() {
        return dingCount;
    }
    
    public void setDingCount(int dingCount) {
        this.dingCount = dingCount;
    }
    
    public int getMark() {
        return mark;
    }
    
    public void setMark(int mark) {
        this.mark = mark;
    }
    
    public int getTopTargetCommentId() {
        return topTargetCommentId;
    }
    
    public void setTopTargetCommentId(int topTargetCommentId) {
        this.topTargetCommentId = topTargetCommentId;
    }
    
    public int getTargetCommentId() {
        return targetCommentId;
    }
    
    public void setTargetCommentId(int targetCommentId) {
        this.targetCommentId = targetCommentId;
    }
    
    public int getTargetUserID() {
        return targetUserID;
    }
    
    public void setTargetUserID(int targetUserID) {
        this.targetUserID = targetUserID;
    }
    
    public String getTargetUserName() {
        return targetUserName;
    }
    
    public void setTargetUserName(String targetUserName) {
        this.targetUserName = targetUserName;
    }
    
    public Long getCreateTime() {
        return createTime;
    }
    
    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
    
    public List<ReplyBean> getDataList() {
        return DataList;
    }
    
    public void setDataList(List<ReplyBean> dataList) {
        DataList = dataList;
    }
    
    public int getCommentCount() {
        return CommentCount;
    }
    
    public void setCommentCount(int commentCount) {
        CommentCount = commentCount;
    }
    
    /**
     * Builds one node of the tree; a JSONException from a nested reply propagates, so one bad
     * entry anywhere fails the whole parse.
     */
    public static ReplyBean parse(JSONObject obj) throws JSONException {
        ReplyBean post = new ReplyBean();
        post.setId(JSONUtils.getInt(obj, "Id", 0));
        post.setArticleId(JSONUtils.getInt(obj, "ArticleId", 0));
        post.setPublisherId(JSONUtils.getInt(obj, "PublisherId", 0));
        post.setPublisherName(JSONUtils.getString(obj, "PublisherName", ""));
        post.setPublisherIcon(JSONUtils.getString(obj, "PublisherIcon", ""));
        post.setContent(JSONUtils.getString(obj, "Content", ""));
        post.setDingCount(JSONUtils.getInt(obj, "DingCount", 0));
        post.setMark(JSONUtils.getInt(obj, "Mark", 0));
        post.setTopTargetCommentId(JSONUtils.getInt(obj, "TopTargetCommentId", 0));
        post.setTargetCommentId(JSONUtils.getInt(obj, "TargetCommentId", 0));
        post.setTargetUserID(JSONUtils.getInt(obj, "TargetUserId", 0));
        post.setTargetUserName(JSONUtils.getString(obj, "TargetUserName", ""));
        post.setCreateTime(JSONUtils.getLong(obj, "CreateTime", 0L));
        post.setCommentCount(JSONUtils.getInt(obj, "CommentCount", 0));
        // has() makes the reply list optional; without the key, DataList stays empty.
        if (obj.has("ReplyList")) {
            JSONArray replys = obj.getJSONArray("ReplyList");
            int length = replys.length();
            for (int i = 0; i < length; i++) {
                // A non-object entry in "ReplyList" throws ClassCastException here.
                JSONObject reply = (JSONObject) replys.get(i);
                post.getDataList().add(ReplyBean.parse(reply));
            }
        }
        return post;
    }
}

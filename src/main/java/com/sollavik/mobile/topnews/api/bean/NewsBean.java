/*
 * Holds one news item as read from a server JSON object. parse fills every field from a fixed key,
 * using 0 or "" as defaults, and appends the CoverImgs and VideoSrcList arrays to the two lists.
 * toJson writes the fields back under those keys so the object can be stored and parsed again.
 * Getters and setters are plain field access; channelId, visiType and readStatus have no setters.
 */
package com.sollavik.mobile.topnews.api.bean;

import com.sollavik.mobile.topnews.utils.JSONUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One news item of a list, a search result, a comment's article or a collection. parse and toJson
 * read and write the same keys as the "article_info" of NewsDetailBean.parseDetail, so a stored
 * item parses back to the same bean. The publish time is in seconds.
 */
public class NewsBean implements Serializable {

    private static final long serialVersionUID = -4383573893637046221L;

    /**
     * Boxed, so it can be null when set directly. parse always sets a number, 0 when Id is absent.
     */
    private Integer newsId;
    private String title;
    /**
     * Filled from ImgShowType, not from a key of its own name.
     */
    private int isLarge;
    private int newsCategoryId;
    private String newsCategory;
    /**
     * Read from PublisherName, just like publisherName. toJson never writes it, so after a round
     * trip it comes back with publisherName's value.
     */
    private String source;
    private String source_url;
    /**
     * A null value leaves ShowTime out of toJson's object, and parse then gives 0.
     */
    private Long publishTime;
    private String summary;
    private String newsAbstract;
    private int viewType;
    private int contentType;
    private int publisherId;
    private String publisherIcon;
    private int mark;
    private int sourceType;
    private int commentNum;
    private int fromId;
    private String fromName;
    private int dingNum;
    private int stepNum;
    /**
     * Boxed like newsId. parse sets 0 when PlatformId is absent.
     */
    private Integer platformId;
    private String platformName;
    private int shareCount;
    private int videoDuration;
    private int channelId;
    private int visiType;
    private String publisherName;
    /**
     * Neither read by parse nor written by toJson, so it is false on every parsed or reparsed
     * bean.
     */
    private boolean readStatus;
    /**
     * Both lists start empty and are never replaced, so the getters hand out the live lists. parse
     * appends to them.
     */
    private List<String> picList = new ArrayList<String>();
    private List<String> videoUrls = new ArrayList<String>();

    public Integer getNewsId() {
        return newsId;
    }

    public void setNewsId(Integer newsId) {
        this.newsId = newsId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIsLarge() {
        return isLarge;
    }

    public void setIsLarge(int isLarge) {
        this.isLarge = isLarge;
    }

    public int getNewsCategoryId() {
        return newsCategoryId;
    }

    public void setNewsCategoryId(int newsCategoryId) {
        this.newsCategoryId = newsCategoryId;
    }

    public String getNewsCategory() {
        return newsCategory;
    }

    public void setNewsCategory(String newsCategory) {
        this.newsCategory = newsCategory;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource_url() {
        return source_url;
    }

    public void setSource_url(String source_url) {
        this.source_url = source_url;
    }

    public Long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(Long publishTime) {
        this.publishTime = publishTime;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getNewsAbstract() {
        return newsAbstract;
    }

    public void setNewsAbstract(String newsAbstract) {
        this.newsAbstract = newsAbstract;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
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

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getFromId() {
        return fromId;
    }

    public void setFromId(int fromId) {
        this.fromId = fromId;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public int getDingNum() {
        return dingNum;
    }

    public void setDingNum(int dingNum) {
        this.dingNum = dingNum;
    }

    public int getStepNum() {
        return stepNum;
    }

    public void setStepNum(int stepNum) {
        this.stepNum = stepNum;
    }

    public Integer getPlatformId() {
        return platformId;
    }

    public void setPlatformId(Integer platformId) {
        this.platformId = platformId;
    }

    public String getPlatformName() {
        return platformName;
    }

    public void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public int getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(int videoDuration) {
        this.videoDuration = videoDuration;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getVisiType() {
        return visiType;
    }

    public boolean getReadStatus() {
        return readStatus;
    }

    public List<String> getPicList() {
        return picList;
    }

    public List<String> getVideoUrls() {
        return videoUrls;
    }

    /**
     * Each key falls back to a default: 0 for numbers, "" for text and 0L for ShowTime. The key
     * names are case-sensitive and mixed; newscategoryid and summary are lower case while Title is
     * not. They must match the server's keys exactly.
     */
    public static NewsBean parse(JSONObject obj) throws JSONException {
        NewsBean news = new NewsBean();
        news.setNewsId(JSONUtils.getInt(obj, "Id", 0));
        news.setTitle(JSONUtils.getString(obj, "Title", ""));
        news.setIsLarge(JSONUtils.getInt(obj, "ImgShowType", 0));
        news.setNewsCategoryId(JSONUtils.getInt(obj, "newscategoryid", 0));
        news.setNewsCategory(JSONUtils.getString(obj, "newscategory", ""));
        news.setSource(JSONUtils.getString(obj, "PublisherName", ""));
        news.setSource_url(JSONUtils.getString(obj, "OriginalUrl", ""));
        news.setPublishTime(JSONUtils.getLong(obj, "ShowTime", 0L));
        news.setSummary(JSONUtils.getString(obj, "summary", ""));
        news.setNewsAbstract(JSONUtils.getString(obj, "newsabstract", ""));
        news.setViewType(JSONUtils.getInt(obj, "ViewType", 0));
        news.setContentType(JSONUtils.getInt(obj, "ContentType", 0));
        news.setPublisherId(JSONUtils.getInt(obj, "PublisherId", 0));
        news.setPublisherName(JSONUtils.getString(obj, "PublisherName", ""));
        news.setPublisherIcon(JSONUtils.getString(obj, "PublisherIcon", ""));
        news.setMark(JSONUtils.getInt(obj, "Mark", 0));
        news.setSourceType(JSONUtils.getInt(obj, "SourceType", 0));
        news.setCommentNum(JSONUtils.getInt(obj, "CommentCount", 0));
        news.setFromId(JSONUtils.getInt(obj, "FromId", 0));
        news.setFromName(JSONUtils.getString(obj, "FromName", ""));
        news.setDingNum(JSONUtils.getInt(obj, "DingCount", 0));
        news.setStepNum(JSONUtils.getInt(obj, "CaiCount", 0));
        news.setPlatformId(JSONUtils.getInt(obj, "PlatformId", 0));
        news.setPlatformName(JSONUtils.getString(obj, "PlatformName", ""));
        news.setShareCount(JSONUtils.getInt(obj, "ShareCount", 0));
        news.setVideoDuration(JSONUtils.getInt(obj, "VideoDuration", 0));
        // channelId and visiType have no setters, so parse writes the fields directly.
        news.channelId = JSONUtils.getInt(obj, "ChannelId", 0);
        news.visiType = JSONUtils.getInt(obj, "VisiType", 0);
        // optJSONArray gives null when the key is missing or holds no array, and readArray then
        // adds nothing.
        readArray(obj.optJSONArray("CoverImgs"), news.picList);
        readArray(obj.optJSONArray("VideoSrcList"), news.videoUrls);
        return news;
    }

    private static void readArray(JSONArray array, List<String> into) throws JSONException {
        // The null check sits in the loop condition, so a null array ends the loop before any
        // read. getString throws JSONException when an element is missing, and parse passes that
        // on.
        for (int i = 0; array != null && i < array.length(); i++) {
            into.add(array.getString(i));
        }
    }

    /**
     * Writes the same keys parse reads, except that source has no key of its own and readStatus is
     * left out. org.json drops a key whose value is null, so a null title or newsId is absent
     * here. parse then turns it back into "" or 0.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Id", getNewsId());
        obj.put("Title", getTitle());
        obj.put("ImgShowType", getIsLarge());
        obj.put("newscategoryid", getNewsCategoryId());
        obj.put("newscategory", getNewsCategory());
        obj.put("OriginalUrl", getSource_url());
        obj.put("ShowTime", getPublishTime());
        obj.put("summary", getSummary());
        obj.put("newsabstract", getNewsAbstract());
        obj.put("ViewType", getViewType());
        obj.put("ContentType", getContentType());
        obj.put("PublisherId", getPublisherId());
        obj.put("PublisherName", getPublisherName());
        obj.put("PublisherIcon", getPublisherIcon());
        obj.put("Mark", getMark());
        obj.put("SourceType", getSourceType());
        obj.put("CommentCount", getCommentNum());
        obj.put("FromId", getFromId());
        obj.put("FromName", getFromName());
        obj.put("DingCount", getDingNum());
        obj.put("CaiCount", getStepNum());
        obj.put("PlatformId", getPlatformId());
        obj.put("PlatformName", getPlatformName());
        obj.put("ShareCount", getShareCount());
        obj.put("VideoDuration", getVideoDuration());
        obj.put("ChannelId", channelId);
        obj.put("VisiType", visiType);
        // The lists are wrapped as JSON arrays of their strings, which is the shape readArray
        // reads back.
        obj.put("CoverImgs", new JSONArray(getPicList()));
        obj.put("VideoSrcList", new JSONArray(getVideoUrls()));
        return obj;
    }
}

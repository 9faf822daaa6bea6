/*
 * Builds the detail view of one news article from a server JSON response. parseDetail copies
 * scalar fields out of the "article_info" object and rewrites the article HTML so each image gets
 * a placeholder and an indexed id. It also fills lists of liking users, cover images, related
 * groups, hot comments and video URLs. The image URLs taken from the HTML go into contentList in
 * document order, so a list position matches the number in that image's id. A missing
 * "article_info", "digUsers" or "CoverImgs" makes parsing fail with JSONException. The related,
 * hot-comment and video sections are optional and are skipped on any error.
 */
package com.sollavik.mobile.topnews.api.bean;

import com.sollavik.mobile.topnews.utils.JSONUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NewsDetailBean extends NewsBean implements Serializable {
    
    private static final long serialVersionUID = 4177891419745542432L;
    
    /**
     * One entry per img element of the article HTML, holding that image's real URL and an empty
     * text, in the same order as the ids largepic0, largepic1 and so on written into the HTML.
     */
    private List<ImgAndTxtBean> contentList = new ArrayList<ImgAndTxtBean>();
    
    /**
     * The overridden platform accessors below read and write these two fields of this class.
     */
    private Integer platformId;
    private String platformName;

    private String sourcePicUrl;
    // 保证解析html的顺序，采用临时变量先保存原文
    private String originalContent;
    
    /**
     * Filled from the top-level "hot_cmt_list"; if an entry fails to parse, only the entries added
     * before it are kept.
     */
    private List<ReplyBean> repliesItemList = new ArrayList<ReplyBean>();
    
    private List<RelevantList> relatedstemList = new ArrayList<RelevantList>();
    
    private List<UserBaseBean> usersList = new ArrayList<UserBaseBean>();
    
    /**
     * Returns the NewsDetailBean built by parseDetail under the NewsBean type.
     */
    public static NewsBean parse(JSONObject obj) throws JSONException {
        return NewsDetailBean.parseDetail(obj);
    }
    
    public List<ImgAndTxtBean> getContentList() {
        return contentList;
    }
    
    public void setContentList(List<ImgAndTxtBean> contentList) {
        this.contentList = contentList;
    }
    
    public List<ReplyBean> getRepliesItemList() {
        return repliesItemList;
    }
    
    public void setRepliesItemList(List<ReplyBean> repliesItemList) {
        this.repliesItemList = repliesItemList;
    }
    
    public List<RelevantList> getRelatedstemList() {
        return relatedstemList;
    }
    
    public void setRelatedstemList(List<RelevantList> relatedstemList) {
        this.relatedstemList = relatedstemList;
    }

    public String getSourcePicUrl() {
        return sourcePicUrl;
    }

    public void setSourcePicUrl(String sourcePicUrl) {
        this.sourcePicUrl = sourcePicUrl;
    }

    public String getOriginalContent() {
        return originalContent;
    }

    public void setOriginalContent(String originalContent) {
        this.originalContent = originalContent;
    }

    public List<UserBaseBean> getUsersList() {
        return usersList;
    }

    public void setUsersList(List<UserBaseBean> usersList) {
        this.usersList = usersList;
    }	
    
    @Override
    public Integer getPlatformId() {
		return platformId;
	}

	@Override
	public void setPlatformId(Integer platformId) {
		this.platformId = platformId;
	}

	@Override
	public String getPlatformName() {
		return platformName;
	}

	@Override
	public void setPlatformName(String platformName) {
		this.platformName = platformName;
	}

	public static NewsDetailBean parseDetail(JSONObject obj) throws JSONException {
        // getJSONObject throws JSONException when "article_info" is absent or not an object, so
        // nothing is returned in that case.
        JSONObject article = obj.getJSONObject("article_info");
        NewsDetailBean news = new NewsDetailBean();
        news.setNewsId(JSONUtils.getInt(article, "Id", 0));
        news.setTitle(JSONUtils.getString(article, "Title", ""));
        news.setIsLarge(JSONUtils.getInt(article, "ImgShowType", 0));
        news.setNewsCategoryId(JSONUtils.getInt(article, "newscategoryid", 0));
        news.setNewsCategory(JSONUtils.getString(article, "newscategory", ""));
        news.setSource(JSONUtils.getString(article, "PublisherName", ""));
        // Falls back to a fixed address when OriginalUrl is null, the literal text "null" or
        // empty; otherwise the URL is used as given.
        news.setSource_url(JSONUtils.getString(article, "OriginalUrl", "") == null || "null".equals(JSONUtils.getString(article, "OriginalUrl", "")) ||
        		"".equals(JSONUtils.getString(article, "OriginalUrl", ""))? "m.newsportal.example":JSONUtils.getString(article, "OriginalUrl", ""));
        news.setPublishTime(JSONUtils.getLong(article, "ShowTime", 0L));
        news.setSummary(JSONUtils.getString(article, "summary", ""));
        news.setNewsAbstract(JSONUtils.getString(article, "newsabstract", ""));
        news.setViewType(JSONUtils.getInt(article, "ViewType", 0));
        news.setContentType(JSONUtils.getInt(article, "ContentType", 0));
        news.setPublisherId(JSONUtils.getInt(article, "PublisherId", 0));
        // 新闻对应的发表者名称
        news.setPublisherName(JSONUtils.getString(article, "PublisherName", ""));
        // 新闻对应的发表者图标
        news.setPublisherIcon(JSONUtils.getString(article, "PublisherIcon", ""));
        // 新闻标签
        news.setMark(JSONUtils.getInt(article, "Mark", 0));
        news.setSourceType(JSONUtils.getInt(article, "SourceType", 0));
        // 评论数
        news.setCommentNum(JSONUtils.getInt(article, "CommentCount", 0));
        // 数据来源
        news.setFromId(JSONUtils.getInt(article, "FromId", 0));
        // 数据来源名称
        news.setFromName(JSONUtils.getString(article, "FromName", ""));
        // 文章被赞的总数
        news.setDingNum(JSONUtils.getInt(article, "DingCount", 0));
        news.setStepNum(JSONUtils.getInt(article, "CaiCount", 0));
        // Must be set before the HTML pass below, which reads it back through the getter and later
        // overwrites it with the rewritten markup.
        news.setOriginalContent(JSONUtils.getString(article, "OriginalContent", ""));
        news.setPlatformId(JSONUtils.getInt(article, "PlatformId", 0));
        news.setPlatformName(JSONUtils.getString(article, "PlatformName", ""));
        // 文章分享的总数
        news.setShareCount(JSONUtils.getInt(article, "ShareCount", 0));
        // 处理 html中的img id
        String html = news.getOriginalContent();
        // Jsoup wraps the fragment in a full document with html, head and body elements, and
        // doc.html() later writes out that whole document.
        Document doc = Jsoup.parse(html);
        Elements eles = doc.select("img[src]");
        int imgpos = 0;
        for (Element e : eles) {
            e.removeAttr("width");
            e.removeAttr("height");
            String imgUrl = e.attr("src");
            // The test is case-sensitive on the end of the URL, so "a.gif" gets the 35% width
            // while "a.GIF" gets 96%.
            if (imgUrl.endsWith("gif")) {
                e.attr("style", "width:35%;max-height:99%;");
            } else {
                e.attr("style", "width:96%;max-height:99%;");
            }
            e.addClass("imgcenterstyle");
            // After this the real URL lives only in contentList, and the HTML points at a bundled
            // loading image; the id set next ties each placeholder to its entry. For example, the
            // third image gets id largepic2 and its URL is contentList.get(2).
            e.attr("src", "file:///android_asset/img/small_loading0.png");
            e.attr("id", "largepic" + imgpos);

            ImgAndTxtBean item = new ImgAndTxtBean();
            item.setImg(imgUrl);
            item.setTxt("");
            news.getContentList().add(item);
            imgpos++;
        }
        // 修改后更新
        news.setOriginalContent(doc.html());
        // Required: a missing "digUsers" or "CoverImgs" array throws JSONException out of this
        // method, and a non-object entry in digUsers throws ClassCastException.
        JSONArray userList = article.getJSONArray("digUsers");
        int lengthu = userList.length();
        for (int i = 0; i < lengthu; i++) {
            JSONObject userJson = (JSONObject) userList.get(i);
            news.getUsersList().add(UserBaseBean.parse(userJson));
        }
        JSONArray imgList = article.getJSONArray("CoverImgs");
        int length = imgList.length();
        for (int i = 0; i < length; i++) {
            news.getPicList().add(imgList.getString(i));
        }
        // 相关列表
        try{
        	// Read from the outer response object, not from "article_info".
        	JSONArray relationsList = obj.getJSONArray("relevant_list");
        	int lengthr = relationsList.length();
        	for (int i = 0; i < lengthr; i++) {
        		JSONObject relationJson = (JSONObject) relationsList.get(i);
        		news.getRelatedstemList().add(RelevantList.parse(relationJson));
        	}
		}catch (Exception e) {
			
		}
        try{
        	JSONArray replysList = obj.getJSONArray("hot_cmt_list");
        	int lengthry = replysList.length();
        	for (int i = 0; i < lengthry; i++) {
        		JSONObject replyJson = (JSONObject) replysList.get(i);
        		news.getRepliesItemList().add(ReplyBean.parse(replyJson));
        	}
        }catch (Exception e) {
        	
        }
        try{
        	// has() skips the section when the key is absent; a value that is present but
        	// malformed is caught below.
        	if(article.has("VideoSrcList")){
        		JSONArray srcs = article.getJSONArray("VideoSrcList");
        		int vlength = srcs.length();
        		for(int i=0;i<vlength;i++){
        			news.getVideoUrls().add(srcs.getString(i));
        		}
        	}
        }catch (Exception e) {
        	
        }
        return news;
    }
    
}

/*
 * Holds a search result. parse builds the channel and tag groups from the "channel_itemlist" and
 * "tag_itemlist" objects through RelevantList.parse. It builds the news list from the
 * "content_list" array through NewsBean.parse. All three keys are required; if any one is missing,
 * JSONException is thrown and no SearchBean is returned.
 */
package com.sollavik.mobile.topnews.api.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchBean implements Serializable {

	private static final long serialVersionUID = -4714668021883201278L;

	private ArrayList<NewsBean> newsList = new ArrayList<NewsBean>();
	
	/**
	 * Both groups start as empty RelevantList objects, so the getters return non-null values
	 * before parse replaces them.
	 */
	private RelevantList channelList = new RelevantList();
	
	private RelevantList tagList = new RelevantList();

	public ArrayList<NewsBean> getNewsList() {
		return newsList;
	}

	public void setNewsList(ArrayList<NewsBean> newsList) {
		this.newsList = newsList;
	}

	public RelevantList getChannelList() {
		return channelList;
	}

	public void setChannelList(RelevantList channelList) {
		this.channelList = channelList;
	}

	public RelevantList getTagList() {
		return tagList;
	}

	public void setTagList(RelevantList tagList) {
		this.tagList = tagList;
	}

	public static SearchBean parse(JSONObject obj) throws JSONException {
		SearchBean search = new SearchBean();
		JSONObject channelList = obj.getJSONObject("channel_itemlist");
		search.setChannelList(RelevantList.parse(channelList));
		JSONObject tagList = obj.getJSONObject("tag_itemlist");
		search.setTagList(RelevantList.parse(tagList));
        JSONArray replyList = obj.getJSONArray("content_list");
        int length = replyList.length();
        for (int i = 0; i < length; i++) {
            // A non-object entry in "content_list" throws ClassCastException.
            JSONObject news = (JSONObject) replyList.get(i);
            search.getNewsList().add(NewsBean.parse(news));
        }
        return search;
	}
}

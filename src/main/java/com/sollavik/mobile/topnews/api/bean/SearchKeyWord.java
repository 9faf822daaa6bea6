/*
 * Holds search suggestions read from the response's "body" object. The "words" array becomes a
 * list of strings, and the "hotnews" and "dingnews" arrays each become RelatedBean items in array
 * order. The body and all three arrays are required; a missing one makes parse throw
 * JSONException. Entries go into the lists held by the getters, so a fresh instance from parse
 * starts from empty lists.
 */
package com.sollavik.mobile.topnews.api.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchKeyWord {

	private List<String> keyWords = new ArrayList<String>();
	
	private List<RelatedBean> HotNews = new ArrayList<RelatedBean>();
	
	private List<RelatedBean> dingNews = new ArrayList<RelatedBean>();

	
	public List<String> getKeyWords() {
		return keyWords;
	}

	public void setKeyWords(List<String> keyWords) {
		this.keyWords = keyWords;
	}

	public List<RelatedBean> getHotNews() {
		return HotNews;
	}

	public void setHotNews(List<RelatedBean> hotNews) {
		HotNews = hotNews;
	}

	public List<RelatedBean> getDingNews() {
		return dingNews;
	}

	public void setDingNews(List<RelatedBean> dingNews) {
		this.dingNews = dingNews;
	}

	public static SearchKeyWord parse(JSONObject obj)throws JSONException {
		SearchKeyWord search = new SearchKeyWord();
		JSONObject body = obj.getJSONObject("body");
		JSONArray jArray = body.getJSONArray("words");
		// The length is read again on each pass; the loop does not change the array, so the count
		// matches a single read.
		for (int i = 0; i < jArray.length(); i++) {
			String keyWord = jArray.getString(i);
			search.getKeyWords().add(keyWord);
		}
		JSONArray hotList = body.getJSONArray("hotnews");
		int hlength = hotList.length();
		for (int i = 0; i < hlength; i++) {
			// Non-object entries in "hotnews" or "dingnews" throw ClassCastException.
			JSONObject replyJson = (JSONObject) hotList.get(i);
			search.getHotNews().add(RelatedBean.parse(replyJson));
		}
		JSONArray dingList = body.getJSONArray("dingnews");
		int dlength = dingList.length();
		for (int i = 0; i < dlength; i++) {
			JSONObject replyJson = (JSONObject) dingList.get(i);
			search.getDingNews().add(RelatedBean.parse(replyJson));
		}
		return search;
	}

}

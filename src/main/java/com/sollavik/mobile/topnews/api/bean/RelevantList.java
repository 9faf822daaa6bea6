/*
 * One titled group of related items: parse reads the group's type and name and turns every object
 * in its "Item_List" array into a RelevantBean, keeping array order.
 */
package com.sollavik.mobile.topnews.api.bean;

import com.sollavik.mobile.topnews.utils.JSONUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelevantList implements Serializable{
	private static final long serialVersionUID = -1322905304334497041L;
	private int type;
	// 相关内容名称
	private String name;
	/**
	 * Starts empty, so an instance built without parse, such as the defaults in SearchBean, still
	 * returns a usable list.
	 */
	private List<RelevantBean> DateList = new ArrayList<RelevantBean>();

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<RelevantBean> getDateList() {
		return DateList;
	}

	public void setDateList(List<RelevantBean> dateList) {
		DateList = dateList;
	}

	public static RelevantList parse(JSONObject obj) throws JSONException {
		RelevantList list = new RelevantList();
		list.setType(JSONUtils.getInt(obj, "type", 0));
		list.setName(JSONUtils.getString(obj, "Name", ""));
		// "Item_List" is required: a missing key throws JSONException, and a non-object entry
		// throws ClassCastException.
		JSONArray rl = obj.getJSONArray("Item_List");
		int length = rl.length();
		for (int i = 0; i < length; i++) {
			JSONObject relevan = (JSONObject) rl.get(i);
			list.getDateList().add(RelevantBean.parse(relevan));
		}
		return list;
	}
}

/*
 * Collects the channels in a response's chan_list array. Each element is parsed by
 * ChannelBean.parse in order into a list that callers read or replace through the accessors.
 */
package com.sollavik.mobile.topnews.api.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelList {
	
	private List<ChannelBean> DataList = new ArrayList<ChannelBean>();

	public List<ChannelBean> getDataList() {
		return DataList;
	}

	public void setDataList(List<ChannelBean> dataList) {
		DataList = dataList;
	}
	
	public static ChannelList parse(JSONObject obj) throws JSONException {
		ChannelList list = new ChannelList();
        // getJSONArray throws JSONException when chan_list is missing or not an array, and the
        // cast fails for non-object elements.
        JSONArray threadList = obj.getJSONArray("chan_list");
        final int length = threadList.length();
        for (int i = 0; i < length; i++) {
            JSONObject threadJson = (JSONObject) threadList.get(i);
            list.getDataList().add(ChannelBean.parse(threadJson));
        }
        return list;
    }
}

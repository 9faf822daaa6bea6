/*
 * Wraps the ads found under a response's adContent_list array, parsing each element with
 * TiexueADBean.parse in array order.
 */
package com.sollavik.mobile.topnews.api.adbean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TiexueADList {
    private ArrayList<TiexueADBean> detailList = new ArrayList<TiexueADBean>();

    
    public void setDataList(ArrayList<TiexueADBean> mList) {
        detailList = mList;
    }
    
    /**
     * Returns the live list, not a copy; parse adds each ad through it.
     */
    public List<TiexueADBean> getDataList() {
        return detailList;
    }

    public static TiexueADList parse(JSONObject obj) throws JSONException {
        TiexueADList list = new TiexueADList();
        // Throws JSONException when adContent_list is absent or not an array. Every element must
        // be a JSON object, or the cast throws ClassCastException.
        JSONArray threadList = obj.getJSONArray("adContent_list");
        final int length = threadList.length();
        for (int i = 0; i < length; i++) {
            JSONObject threadJson = (JSONObject) threadList.get(i);
            TiexueADBean ad = TiexueADBean.parse(threadJson);
            list.getDataList().add(ad);
        }
        return list;
    }
}

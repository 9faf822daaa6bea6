/*
 * Built only through parse, which reads the Id, Title and CoverImgs keys of one JSON object. The
 * fields have getters and no setters.
 */
package com.sollavik.mobile.topnews.api.bean;

import com.sollavik.mobile.topnews.utils.JSONUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One related article of a "relevant_list" group: its id, title and cover images.
 */
public class RelevantBean implements Serializable {

    private static final long serialVersionUID = 2034573216544869041L;

    private int id;
    private String name;
    private List<String> picList = new ArrayList<String>();

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<String> getPicList() {
        return picList;
    }

    public static RelevantBean parse(JSONObject obj) {
        RelevantBean bean = new RelevantBean();
        bean.id = JSONUtils.getInt(obj, "Id", 0);
        bean.name = JSONUtils.getString(obj, "Title", "");
        JSONArray pics = obj.optJSONArray("CoverImgs");
        for (int i = 0; pics != null && i < pics.length(); i++) {
            // optString yields "" for a missing element instead of throwing. A missing CoverImgs
            // array leaves the list empty.
            bean.picList.add(pics.optString(i));
        }
        return bean;
    }
}

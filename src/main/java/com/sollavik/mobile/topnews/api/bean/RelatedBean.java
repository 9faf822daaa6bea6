/*
 * Holds a related article's id and title, which parse reads from a JSON object's "newsid" and
 * "title" keys, passing 0 and an empty string as defaults.
 */
package com.sollavik.mobile.topnews.api.bean;

import com.sollavik.mobile.topnews.utils.JSONUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RelatedBean implements Serializable {
    
    private static final long serialVersionUID = -2946803405347045667L;
    
    private int relatedThreadID;
    /**
     * Starts as an empty string so getRelatedTitle does not return null on an object built without
     * parse.
     */
    private String relatedTitle = "";
    
    public int getRelatedThreadID() {
        return relatedThreadID;
    }
    
    public void setRelatedThreadID(int relatedThreadID) {
        this.relatedThreadID = relatedThreadID;
    }
    
    public String getRelatedTitle() {
        return relatedTitle;
    }
    
    public void setRelatedTitle(String relatedTitle) {
        this.relatedTitle = relatedTitle;
    }
    
    public static RelatedBean parse(JSONObject obj) throws JSONException {
        RelatedBean thread = new RelatedBean();
        thread.setRelatedThreadID(JSONUtils.getInt(obj, "newsid", 0));
        thread.setRelatedTitle(JSONUtils.getString(obj, "title", ""));
        return thread;
    }
    
}

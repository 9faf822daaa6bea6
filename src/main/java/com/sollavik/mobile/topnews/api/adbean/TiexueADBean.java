/*
 * Holds one advertisement entry built from a JSON object. The static parse method copies each
 * known key into the public fields, passing 0 or an empty string as the fallback to JSONUtils, and
 * fills the Images list last. Images starts as an empty list, so a parsed ad with no usable images
 * has an empty list rather than null.
 */
package com.sollavik.mobile.topnews.api.adbean;

import com.sollavik.mobile.topnews.utils.JSONUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TiexueADBean implements Serializable {

	/**
	 * Fixed serial version, so serialized ads stay readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = -7551107189555962757L;
    public int       Id;
    public String    Title;
    public String    Des;
    
    public int       EventType;
    public String    EventData; //点击后的事件数据
    
    public int       ShowType;  //显示类型
    public int       Weight;    //显示权重
    public int       ShowCount; //显示条数
    public int       Location;
    public ArrayList<String> Images = new ArrayList<String>();
    
    public static TiexueADBean parse(JSONObject obj) throws JSONException {
        TiexueADBean msg = new TiexueADBean();
        
        JSONObject userinfo = obj;
        msg.Id          = JSONUtils.getInt(userinfo, "Id", 0);
        msg.Title       = JSONUtils.getString(userinfo, "Title", "");
        msg.Des         = JSONUtils.getString(userinfo, "Des", "");
        
        msg.EventType   = JSONUtils.getInt(userinfo, "EventType", 0);
        msg.EventData   = JSONUtils.getString(userinfo, "EventData", "");
        
        msg.ShowType    = JSONUtils.getInt(userinfo, "ShowType", 0);
        msg.Weight      = JSONUtils.getInt(userinfo, "Weight", 0);
        msg.ShowCount   = JSONUtils.getInt(userinfo, "ShowCount", 0);
        msg.Location    = JSONUtils.getInt(userinfo, "Location", 0);
        
        // Images is optional. When the key is absent, or its value prints as the text null (a JSON
        // null or the string null), the list is left empty.
        if (obj.has("Images")) {
            String temp = obj.get("Images").toString();
            if (!"null".equals(temp)) {
                // The first attempt treats the value as a real JSON array. If that throws, the
                // catch parses the value's text as an array instead. For example, a real array of
                // two URLs and a string holding that same array text both give two entries. Text
                // that is not array JSON makes the catch throw a JSONException out of parse.
                try{
                    JSONArray clickList = obj.getJSONArray("Images");
                    final int count = clickList.length();
                    for (int i = 0; i < count; ++i) {
                        msg.Images.add(clickList.getString(i));
                    }
                }catch(Exception e){
                    // "Images" may arrive as a JSON array encoded in a string
                    JSONArray imageList = new JSONArray(temp);
                    final int count = imageList.length();
                    for (int i = 0; i < count; ++i) {
                        msg.Images.add(imageList.getString(i));
                    }
                }
            }
        }
        
        return msg;
    }
}

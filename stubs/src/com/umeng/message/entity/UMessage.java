/*
 * Stand-in for the Umeng push SDK's UMessage: one push message. Built from the message JSON:
 * msg_id, display_type and extra (an object of strings) at the top, and builder_id, ticker, title,
 * text, custom, after_open, url and activity inside "body" (or at the top when there is no body).
 * getRaw gives the JSON back.
 */
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {
    public String msg_id;
    public String display_type;
    public int builder_id;
    public String ticker;
    public String title;
    public String text;
    public String custom;
    public String after_open;
    public String url;
    public String activity;
    public Map<String, String> extra = new HashMap<>();
    private final JSONObject raw;

    public UMessage(JSONObject json) throws JSONException {
        raw = json;
        JSONObject body = json.optJSONObject("body");
        if (body == null) {
            body = json;
        }
        msg_id = json.optString("msg_id", "");
        display_type = json.optString("display_type", "notification");
        builder_id = body.optInt("builder_id", 0);
        ticker = body.optString("ticker", "");
        title = body.optString("title", "");
        text = body.optString("text", "");
        custom = body.optString("custom", "");
        after_open = body.optString("after_open", "");
        url = body.optString("url", "");
        activity = body.optString("activity", "");
        JSONObject ex = json.optJSONObject("extra");
        if (ex != null) {
            Iterator<String> keys = ex.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                extra.put(key, ex.getString(key));
            }
        }
    }

    public JSONObject getRaw() {
        return raw;
    }
}

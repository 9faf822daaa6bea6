/*
 * Built only by parse, which reads Id and NickName from a JSON object with 0 and "" as defaults.
 * There are no setters.
 */
package com.sollavik.mobile.topnews.api.bean;

import com.sollavik.mobile.topnews.utils.JSONUtils;

import org.json.JSONObject;

/**
 * One channel of the server's "chan_list": its id and the name it is shown under.
 */
public class ChannelBean {

    private int id;
    private String nickName;

    public int getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public static ChannelBean parse(JSONObject obj) {
        ChannelBean channel = new ChannelBean();
        channel.id = JSONUtils.getInt(obj, "Id", 0);
        channel.nickName = JSONUtils.getString(obj, "NickName", "");
        return channel;
    }
}

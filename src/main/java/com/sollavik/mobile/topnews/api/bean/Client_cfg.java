/*
 * Holds client settings decoded from a JSON object: four on/off switches and three integer list
 * positions. parse reads every value through JSONUtils, passing true as the fallback for each
 * switch and 0 for each position. Each value is stored through its setter on a freshly built
 * object.
 */
package com.sollavik.mobile.topnews.api.bean;

import com.sollavik.mobile.topnews.utils.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Client_cfg {
	/**
     * 视频
     */
    private boolean videoOnOff;
    /**
     * 起始页
     */
    private boolean StartPageOnOff;
    /**
     * 列表页显示广告
     */
    private boolean ListPageOnOff;
    
    /**
     * 正文页显示内容版
     */
    private boolean ContentPageOnOff;

    /**
     * TopNews 列表下发广告起始位置
     */
    private int listStartPos;
    /**
     * TopNews 列表下发广告间隔
     */
    private int listIntervalNum;
    /**
     * TopNews 在文章列表第几条位置,下发发现频道
     */
    private int listDiscoverPos;
	public boolean isVideoOnOff() {
		return videoOnOff;
	}
	public void setVideoOnOff(boolean videoOnOff) {
		this.videoOnOff = videoOnOff;
	}
	public boolean isStartPageOnOff() {
		return StartPageOnOff;
	}
	public void setStartPageOnOff(boolean startPageOnOff) {
		StartPageOnOff = startPageOnOff;
	}
	public boolean isListPageOnOff() {
		return ListPageOnOff;
	}
	public void setListPageOnOff(boolean listPageOnOff) {
		ListPageOnOff = listPageOnOff;
	}

	/**
	 * The ContentPageOnOff flag is exposed under the names isVontentPageOnOff and
	 * setVontentPageOnOff, and parse uses those names.
	 */
	public boolean isVontentPageOnOff() {
		return ContentPageOnOff;
	}
	public void setVontentPageOnOff(boolean vontentPageOnOff) {
		this.ContentPageOnOff = vontentPageOnOff;
	}
	public int getListStartPos() {
		return listStartPos;
	}
	public void setListStartPos(int listStartPos) {
		this.listStartPos = listStartPos;
	}
	public int getListIntervalNum() {
		return listIntervalNum;
	}
	public void setListIntervalNum(int listIntervalNum) {
		this.listIntervalNum = listIntervalNum;
	}
	public int getListDiscoverPos() {
		return listDiscoverPos;
	}
	public void setListDiscoverPos(int listDiscoverPos) {
		this.listDiscoverPos = listDiscoverPos;
	}
	/**
	 * Each JSON key is the field name with a capital first letter; for example, VideoOnOff fills
	 * videoOnOff and ListStartPos fills listStartPos. ContentPageOnOff is the one key stored
	 * through a differently named setter.
	 */
	public static Client_cfg parse(JSONObject obj) throws JSONException{
		Client_cfg client_cfg = new Client_cfg();
		JSONObject client_config = obj;
		client_cfg.setVideoOnOff(JSONUtils.getBoolean(client_config, "VideoOnOff", true));
		client_cfg.setStartPageOnOff(JSONUtils.getBoolean(client_config, "StartPageOnOff", true));
		client_cfg.setListPageOnOff(JSONUtils.getBoolean(client_config, "ListPageOnOff", true));
		client_cfg.setVontentPageOnOff(JSONUtils.getBoolean(client_config, "ContentPageOnOff", true));
		// ListStartPos, ListIntervalNum and ListDiscoverPos all fall back to 0, unlike the
		// switches above, which fall back to true.
		client_cfg.setListStartPos(JSONUtils.getInt(client_config, "ListStartPos", 0));
		client_cfg.setListIntervalNum(JSONUtils.getInt(client_config, "ListIntervalNum", 0));
		client_cfg.setListDiscoverPos(JSONUtils.getInt(client_config, "ListDiscoverPos", 0));
		return client_cfg;
	}
}

/*
 * Represents one system message decoded from a JSON object. parse reads each field through
 * JSONUtils and stores it through its setter, falling back to 0, 0L or an empty string. The bean
 * is Serializable, and its fields are reachable only through plain getters and setters.
 */
package com.sollavik.mobile.topnews.api.bean;

import com.sollavik.mobile.topnews.utils.JSONUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiSysMsgBean implements Serializable {
	
	private static final long serialVersionUID = -9093384215847334658L;

	private int		mID;
	private String  mContent;
	private int		mType;
	private int		mParaInt;
	private String  mParaStr;
	private String	mActionInfo;
	/**
	 * Kept as long and read with getLong, so values beyond the int range survive parsing.
	 */
	private long	mCreateTime;
	private int		mStatus;
    
    public int getID() {
		return mID;
	}
	public void setID(int mID) {
		this.mID = mID;
	}
	public String getContent() {
		return mContent;
	}
	public void setContent(String mContent) {
		this.mContent = mContent;
	}
	public int getType() {
		return mType;
	}
	public void setType(int mType) {
		this.mType = mType;
	}
	public int getParaInt() {
		return mParaInt;
	}
	public void setParaInt(int mParaInt) {
		this.mParaInt = mParaInt;
	}
	public String getParaStr() {
		return mParaStr;
	}
	public void setParaStr(String mParaStr) {
		this.mParaStr = mParaStr;
	}
	public String getActionInfo() {
		return mActionInfo;
	}
	public void setActionInfo(String mActionInfo) {
		this.mActionInfo = mActionInfo;
	}
	public long getCreateTime() {
		return mCreateTime;
	}
	public void setCreateTime(long mCreateTime) {
		this.mCreateTime = mCreateTime;
	}
	public int getStatus() {
		return mStatus;
	}
	public void setStatus(int mStatus) {
		this.mStatus = mStatus;
	}
	
    /**
     * Each JSON key matches its field name without the m prefix; for example, Id fills mID and
     * ParaStr fills mParaStr. A new bean is built on every call.
     */
    public static ApiSysMsgBean parse(JSONObject obj) throws JSONException {
        ApiSysMsgBean msg = new ApiSysMsgBean();
        
        JSONObject userinfo = obj;
        
        msg.setID(JSONUtils.getInt(userinfo, "Id", 0));
        
        msg.setActionInfo(JSONUtils.getString(userinfo, "ActionInfo", ""));
        msg.setContent(JSONUtils.getString(userinfo, "Content", ""));
        
        msg.setCreateTime(JSONUtils.getLong(userinfo, "CreateTime", 0L));
        
        msg.setParaInt(JSONUtils.getInt(userinfo, "ParaInt", 0));
        msg.setParaStr(JSONUtils.getString(userinfo, "ParaStr", ""));
        
        msg.setType(JSONUtils.getInt(userinfo, "Type", 0));
        msg.setStatus(JSONUtils.getInt(userinfo, "Status", 0));
        
        return msg;
    }
}

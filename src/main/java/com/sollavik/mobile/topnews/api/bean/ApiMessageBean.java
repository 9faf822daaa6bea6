/*
 * Represents one notification message. The static parse method reads each key through JSONUtils,
 * with 0, 0L or an empty string as the fallback, and stores it through the matching setter.
 * Several JSON keys map to differently named properties: FromUserId, FromUserName and FromUserIcon
 * fill the user fields, TargetId fills ToTargetID, and TargetCoverImg fills TargetCov. All fields
 * are private behind plain getters and setters, and the bean is Serializable as a whole.
 */
package com.sollavik.mobile.topnews.api.bean;

import com.sollavik.mobile.topnews.utils.JSONUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiMessageBean implements Serializable {
	

	private static final long serialVersionUID = -6456437732283375243L;

	//通知消息Id	
	private int		mID;
	private int     mMsgType;
	private int     mAction;
	
	private int     mUserID;
	private String	mUserName;
	/**
	 * parse reads no nickname key, so this stays null unless setUserNick is called.
	 */
	private String	mUserNick;
	private String  mUserIcon;
	
	private int     mToUserID;
	private int     mToTargetID;
	private int     mTargetType;
	private String  mTargetContent;
	private String  mTargetCov;
	
	private String	mMsgContent;
	private int		mStatus;
	private long    mCreateTime;
    private int     mTopCommentId;
	public int getID() {
		return mID;
	}
	public void setID(int mID) {
		this.mID = mID;
	}
	public int getMsgType() {
		return mMsgType;
	}
	public void setMsgType(int mMsgType) {
		this.mMsgType = mMsgType;
	}
    public int getAction() {
        return mAction;
    }
    public void setAction(int mAction) {
        this.mAction = mAction;
    }
    public int getUserID() {
		return mUserID;
	}
	public void setUserID(int mUserID) {
		this.mUserID = mUserID;
	}
	public String getUserName() {
		return mUserName;
	}
	public void setUserName(String mUserName) {
		this.mUserName = mUserName;
	}
	public String getUserNick() {
		return mUserNick;
	}
	public void setUserNick(String mUserNick) {
		this.mUserNick = mUserNick;
	}
    public String getUserIcon() {
        return mUserIcon;
    }
    /**
     * The parameter is spelled mUserIcen but it writes mUserIcon, which parse fills from
     * FromUserIcon.
     */
    public void setUserIcon(String mUserIcen) {
        this.mUserIcon = mUserIcen;
    }
	public int getToUserID() {
        return mToUserID;
    }
    public void setToUserID(int mToUserID) {
        this.mToUserID = mToUserID;
    }
    public int getToTargetID() {
		return mToTargetID;
	}
	public void setToTargetID(int mToTargetID) {
		this.mToTargetID = mToTargetID;
	}
	public int getTargetType() {
		return mTargetType;
	}
	public void setTargetType(int mTargetType) {
		this.mTargetType = mTargetType;
	}
	public String getTargetContent() {
		return mTargetContent;
	}
	public void setTargetContent(String mTargetContent) {
		this.mTargetContent = mTargetContent;
	}
	public String getTargetCov() {
        return mTargetCov;
    }
    public void setTargetCov(String mTargetCov) {
        this.mTargetCov = mTargetCov;
    }
    public String getMsgContent() {
		return mMsgContent;
	}
	public void setMsgContent(String mMsgContent) {
		this.mMsgContent = mMsgContent;
	}
	public int getStatus() {
		return mStatus;
	}
	public void setStatus(int mStatus) {
		this.mStatus = mStatus;
	}
	public long getCreateTime() {
		return mCreateTime;
	}
	public void setCreateTime(long mCreateTime) {
		this.mCreateTime = mCreateTime;
	}
	
    /**
     * Builds a new bean per call and leaves the input object unchanged. Each setter touches only
     * its own field, so the order of reads does not affect the result.
     */
    public static ApiMessageBean parse(JSONObject obj) throws JSONException {
    	ApiMessageBean msg = new ApiMessageBean();
    	
    	JSONObject userinfo = obj;
        
        msg.setID(JSONUtils.getInt(userinfo, "Id", 0));
        msg.setMsgType(JSONUtils.getInt(userinfo, "MsgType", 0));
        msg.setAction(JSONUtils.getInt(userinfo, "Action", 0));
        msg.setUserID(JSONUtils.getInt(userinfo, "FromUserId", 0));
        
        msg.setUserName(JSONUtils.getString(userinfo, "FromUserName", ""));
        
        msg.setUserIcon(JSONUtils.getString(userinfo, "FromUserIcon", ""));
        
        msg.setToUserID(JSONUtils.getInt(userinfo, "ToUserId", 0));
        msg.setToTargetID(JSONUtils.getInt(userinfo, "TargetId", 0));
        msg.setTargetType(JSONUtils.getInt(userinfo, "TargetType", 0));
        msg.setTargetContent(JSONUtils.getString(userinfo, "TargetContent", ""));
        msg.setTargetCov(JSONUtils.getString(userinfo, "TargetCoverImg", ""));
        msg.setMsgContent(JSONUtils.getString(userinfo, "MsgContent", ""));
        
        msg.setStatus(JSONUtils.getInt(userinfo, "Status", 0));

        // Read with getLong and a 0L fallback, so values beyond the int range are kept whole.
        msg.setCreateTime(JSONUtils.getLong(userinfo, "CreateTime", 0L));
        // TopCommentId is the last key read; its accessors follow parse.
        msg.setTopCommentId(JSONUtils.getInt(userinfo, "TopCommentId", 0));
    	return msg;
    }
    public int getTopCommentId() {
        return mTopCommentId;
    }
    public void setTopCommentId(int mTopCommentId) {
        this.mTopCommentId = mTopCommentId;
    }
	
}

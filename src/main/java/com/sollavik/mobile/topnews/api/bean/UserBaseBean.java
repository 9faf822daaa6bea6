/*
 * A basic user record. parse reads it from a JSON object, and toJson writes it back under the same
 * keys, so toJson output can be passed to parse again. The JSON key is "Nickname" with a
 * lower-case n, while the field is NickName.
 */
package com.sollavik.mobile.topnews.api.bean;

import com.sollavik.mobile.topnews.utils.JSONUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户基本信息
 */
public class UserBaseBean implements Serializable {

	private static final long serialVersionUID = 8105694899725400315L;
	
	/** 用户ID */
	private int Id;
	/** 唯一辨识人员认证信息码 */
	private String Token;
	/** 用户昵称 */
	private String NickName;
	/** 头像图标 */
	private String HeaderIcon;
	/** 人物关系 */
	private int Relationship;
	
	public int getId() {
		return Id;
	}
	public void setId(int id) {
		Id = id;
	}
	public String getToken() {
		return Token;
	}
	public void setToken(String token) {
		Token = token;
	}
	public String getNickName() {
		return NickName;
	}
	public void setNickName(String nickName) {
		NickName = nickName;
	}
	public String getHeaderIcon() {
		return HeaderIcon;
	}
	public void setHeaderIcon(String headerIcon) {
		HeaderIcon = headerIcon;
	}

	public int getRelationship() {
		return Relationship;
	}

	public void setRelationship(int relationship) {
		Relationship = relationship;
	}

	public static UserBaseBean parse(JSONObject obj) throws JSONException {
		UserBaseBean user = new UserBaseBean();
		// The keys are read straight from the given object; no nested user object is looked up.
		JSONObject userinfo = obj;
		user.setId(JSONUtils.getInt(userinfo, "Id", 0));
		user.setToken(JSONUtils.getString(userinfo, "Token", ""));
		user.setNickName(JSONUtils.getString(userinfo, "Nickname", ""));
		user.setHeaderIcon(JSONUtils.getString(userinfo, "HeaderIcon", ""));
		user.setRelationship(JSONUtils.getInt(userinfo, "Relationship", 0));
		
		return user;
	}
	
	public JSONObject toJson() throws JSONException {
		JSONObject o = new JSONObject();
		// Id and Relationship are primitive ints, so they are always written, as 0 when never set.
		o.put("Id", Id);
		o.put("Token", Token);
		// Must stay "Nickname" to match the key parse reads; changing only one side breaks the
		// round trip.
		o.put("Nickname", NickName);
		o.put("HeaderIcon", HeaderIcon);
		o.put("Relationship", Relationship);

		return o;
	}
}

/*
 * Holds one user's account data (id, token and token type, nickname, header icon, signature, three
 * counters and a status code) and converts it to and from JSON. parse builds a new bean from a
 * JSON object through JSONUtils lookups, and toJson writes the same keys back, so a bean written
 * by toJson can be read again by parse. Neither direction touches the channel list, which keeps
 * whatever the field initializer or setChannels put there. The class is Serializable, so a bean
 * can be stored or passed as a whole object.
 */
package com.sollavik.mobile.topnews.api.bean;

import com.sollavik.mobile.topnews.utils.JSONUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBean implements Serializable{

	/**
	 * Fixed serialization id; changing it makes beans serialized earlier unreadable by this class.
	 */
	private static final long serialVersionUID = -3495389951765635481L;
	
	private int Id;
    private String Token;
    private String TokenType;
    private String NickName;
    private String HeaderIcon;
    private String Signature;
    private int SubscribeCount;
    private int AttentionCount;
    private int FansCount;
    private int Status;
    /**
     * Starts as an empty list, so getChannels returns null only after setChannels(null); parse and
     * toJson leave it untouched.
     */
    private ArrayList<ChannelBean> channels = new ArrayList<ChannelBean>();
    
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

    public String getTokenType() {
        return TokenType;
    }

    public void setTokenType(String tokenType) {
        TokenType = tokenType;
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
    
    public String getSignature() {
        return Signature;
    }

    public void setSignature(String signature) {
        Signature = signature;
    }
    
    public int getSubscribeCount() {
        return SubscribeCount;
    }

    public void setSubscribeCount(int subscribeCount) {
        SubscribeCount = subscribeCount;
    }

    public int getAttentionCount() {
        return AttentionCount;
    }

    public void setAttentionCount(int attentionCount) {
        AttentionCount = attentionCount;
    }

    public int getFansCount() {
        return FansCount;
    }

    public void setFansCount(int fansCount) {
        FansCount = fansCount;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public ArrayList<ChannelBean> getChannels() {
        return channels;
    }

    public void setChannels(ArrayList<ChannelBean> channels) {
        this.channels = channels;
    }

	public UserBean(){}
	
	/**
	 * Reads each field by key and passes JSONUtils a fallback: 0 for numbers and the empty string
	 * for text. The JSON key is "Nickname" while the field is NickName, and toJson uses the same
	 * spelling, so the two must change together.
	 */
	public static UserBean parse(JSONObject obj) throws JSONException {

        UserBean user = new UserBean();
        JSONObject userinfo = obj;

        user.setId(JSONUtils.getInt(userinfo, "Id", 0));

        user.setToken(JSONUtils.getString(userinfo, "Token", ""));
        user.setTokenType(JSONUtils.getString(userinfo, "TokenType", ""));
        user.setNickName(JSONUtils.getString(userinfo, "Nickname", ""));
        user.setHeaderIcon(JSONUtils.getString(userinfo, "HeaderIcon", ""));
        user.setSignature(JSONUtils.getString(userinfo, "Signature", ""));
        user.setSubscribeCount(JSONUtils.getInt(userinfo, "SubscribeCount", 0));
        user.setAttentionCount(JSONUtils.getInt(userinfo, "AttentionCount", 0));
        user.setFansCount((JSONUtils.getInt(userinfo, "FansCount", 0)));
        user.setStatus((JSONUtils.getInt(userinfo, "Status", 0)));
        

        return user;
    }
	
	/**
	 * Writes the ten scalar fields under the keys parse reads; channels is not written, so a round
	 * trip through JSON comes back with an empty channel list.
	 */
	public JSONObject toJson() throws JSONException {

	    JSONObject o = new JSONObject();
	    o.put("Id", Id);
	    o.put("Token",Token);
	    o.put("TokenType",TokenType);
	    o.put("Nickname", NickName);
	    o.put("HeaderIcon", HeaderIcon);
	    o.put("Signature", Signature);
	    o.put("SubscribeCount", SubscribeCount);
	    o.put("AttentionCount", AttentionCount);
	    o.put("FansCount", FansCount);
	    o.put("Status", Status);
	    
	    return o;
	}

}

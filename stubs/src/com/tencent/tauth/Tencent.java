/*
 * Stand-in for the Tencent open SDK's Tencent: QQ sign-in. login answers at once, on the caller's
 * thread, for the QQ test account: {"ret":0, "openid":"QQTESTOPENID0000000000000000001",
 * "access_token":"qq_test_access_token", "expires_in":"7776000", "msg":""}.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private final QQToken mToken;

    private Tencent(String appId) {
        mToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0);
            answer.put("openid", "QQTESTOPENID0000000000000000001");
            answer.put("access_token", "qq_test_access_token");
            answer.put("expires_in", "7776000");
            answer.put("msg", "");
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage(), null));
            return -1;
        }
        listener.onComplete(answer);
        return 0;
    }

    /** The sign-in above never goes through another activity, so no result data carries an answer. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return mToken;
    }
}

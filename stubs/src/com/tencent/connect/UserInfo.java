/*
 * Stand-in for the Tencent open SDK's UserInfo: the signed-in QQ user's profile. Answers at once,
 * on the caller's thread, for the QQ test account when the token holds an openid and access token:
 * {"ret":0, "msg":"", "nickname":"qq_tester",
 * "figureurl_qq_1"/"figureurl_qq_2": "http://v1.api.newsapp.example/avatar/qq.png"}; otherwise an error.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (mToken == null || !mToken.isSessionValid()) {
            listener.onError(new UiError(100030, "not signed in", null));
            return;
        }
        JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0);
            answer.put("msg", "");
            answer.put("nickname", "qq_tester");
            answer.put("figureurl_qq_1", "http://v1.api.newsapp.example/avatar/qq.png");
            answer.put("figureurl_qq_2", "http://v1.api.newsapp.example/avatar/qq.png");
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage(), null));
            return;
        }
        listener.onComplete(answer);
    }
}

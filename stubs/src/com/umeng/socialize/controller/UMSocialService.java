/*
 * Stand-in for the Umeng social SDK's UMSocialService: sign-in, user info, sign-out and share.
 * Every platform answers at once, on the caller's thread, for one fixed test account:
 * Weibo (SINA) uid 1900000001 "weibo_tester", QQ/QZONE openid QQTESTOPENID0000000000000000001 "qq_tester",
 * WeChat (WEIXIN/WEIXIN_CIRCLE) openid wx_test_openid_0001 "wechat_tester". Shares answer status 200.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class UMSocialService {
    private static final int OK = 200;
    private static final String AVATAR_HOST = "http://v1.api.newsapp.example/avatar/";

    private final SocializeEntity mEntity;
    private String mShareContent;
    private UMediaObject mShareMedia;

    UMSocialService(String descriptor) {
        mEntity = new SocializeEntity(descriptor);
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    /**
     * Never calls onError or onCancel and opens no sign-in screen, unlike the SDK, where the
     * platform's own sign-in can fail or be cancelled.
     */
    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        Bundle value = new Bundle();
        for (Map.Entry<String, String> e : authOf(platform).entrySet()) {
            value.putString(e.getKey(), e.getValue());
        }
        listener.onComplete(value, platform);
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
        listener.onStart();
        Map<String, Object> info = new LinkedHashMap<>();
        switch (platform) {
            case SINA:
                info.put("uid", "1900000001");
                info.put("access_token", "sina_test_access_token");
                info.put("screen_name", "weibo_tester");
                info.put("profile_image_url", AVATAR_HOST + "sina.png");
                break;
            case QQ:
            case QZONE:
                info.put("openid", "QQTESTOPENID0000000000000000001");
                info.put("screen_name", "qq_tester");
                info.put("profile_image_url", AVATAR_HOST + "qq.png");
                break;
            default:
                info.put("openid", "wx_test_openid_0001");
                info.put("nickname", "wechat_tester");
                info.put("headimgurl", AVATAR_HOST + "weixin.png");
                break;
        }
        listener.onComplete(OK, info);
    }

    /**
     * Nothing stored is removed, so a later sign-in gets the same account; the SDK's deleteOauth
     * drops the platform's saved token.
     */
    public void deleteOauth(Context context, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener) {
        listener.onStart();
        listener.onComplete(OK, mEntity);
    }

    public void setShareContent(String content) {
        mShareContent = content;
    }

    public void setShareMedia(UMediaObject media) {
        mShareMedia = media;
    }

    /**
     * The content and media set above are never read or sent, unlike the SDK, which posts them to
     * the platform.
     */
    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        if (listener != null) {
            listener.onStart();
            listener.onComplete(platform, OK, mEntity);
        }
    }

    private static Map<String, String> authOf(SHARE_MEDIA platform) {
        Map<String, String> auth = new LinkedHashMap<>();
        switch (platform) {
            case SINA:
                auth.put("uid", "1900000001");
                auth.put("access_token", "sina_test_access_token");
                break;
            case QQ:
            case QZONE:
                auth.put("uid", "QQTESTOPENID0000000000000000001");
                auth.put("openid", "QQTESTOPENID0000000000000000001");
                auth.put("access_token", "qq_test_access_token");
                break;
            default:
                auth.put("uid", "wx_test_openid_0001");
                auth.put("openid", "wx_test_openid_0001");
                auth.put("access_token", "wx_test_access_token");
                break;
        }
        auth.put("expires_in", "7776000");
        return auth;
    }
}

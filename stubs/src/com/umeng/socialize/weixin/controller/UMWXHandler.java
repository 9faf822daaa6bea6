/* Stand-in for the Umeng social SDK's UMWXHandler: WeChat sign-in and share for an app id and secret. */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    /**
     * The context, app id and secret are ignored; the SDK's handler uses them to reach WeChat.
     */
    public UMWXHandler(Context context, String appId, String appSecret) {
        super(5003);
    }
}

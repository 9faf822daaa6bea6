/* Stand-in for the Umeng social SDK's UMSsoHandler: one platform's single sign-on, registered in the shared config. */
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {
    private final int mRequestCode;

    protected UMSsoHandler(int requestCode) {
        mRequestCode = requestCode;
    }

    public int getRequestCode() {
        return mRequestCode;
    }

    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().setSsoHandler(this);
    }

    /** Sign-in here never leaves the app, so no activity result carries anything to take over. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}

/* Stand-in for the Umeng social SDK's UMQQSsoHandler: QQ single sign-on for an app id and key. */
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {
    /**
     * The activity, app id and key are ignored; the SDK's handler uses them for QQ sign-in.
     */
    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        super(5002);
    }
}

/*
 * Keeps the logged-in user and display settings in shared preferences through
 * SharedPreferencesHelper, using the Activity last passed to getUserManager as context. getUser
 * caches a UserBean rebuilt from the stored name and token, storeUser writes those two values, and
 * cancelUser clears both the cache and the stored values. The setting methods read and write their
 * preference keys directly, with no caching.
 */
package com.sollavik.mobile.topnews.assistant;

import android.app.Activity;

import com.sollavik.mobile.topnews.api.bean.UserBean;
import com.sollavik.mobile.topnews.utils.SharedPreferencesHelper;

public class UserManager {
    
    private static UserManager mInstance = null;
    protected UserBean mUser = null;
    protected Activity mOwner = null;

    
    private UserManager(Activity owner) {
        mOwner = owner;
    }
    
    /**
     * Rebinds mOwner on every call, in the same way as ActivityJumpControl.getInstance.
     */
    public static UserManager getUserManager(Activity owner) {
        if (mInstance == null) {
            mInstance = new UserManager(owner);
        } else {
            mInstance.mOwner = owner;
        }
        return mInstance;
    }
    
    /**
     * 
     * @return UserBean if is logined else null
     */
    public UserBean getUser() {
        // Rebuilds the user from preferences only when nothing is cached; only name and token come
        // back, and every other field keeps its default.
        if(mUser == null) {
            SharedPreferencesHelper sp = SharedPreferencesHelper.getInstance(mOwner);
            String name = sp.getString("user_name", "");
            String token = sp.getString("user_token", "");
            if(token != null) {
                mUser = new UserBean();
                mUser.setNickName(name);
                mUser.setToken(token);
            }
        }
        // A blank or whitespace-only token counts as logged out, so the cache is dropped and null
        // is returned; for example, a stored token of "  " yields null.
        if(mUser != null && mUser.getToken().trim().isEmpty()) {
            mUser = null;
        }
        return mUser;
    }
    
    /**
     * Clears the stored user (logout).
     */
    public void cancelUser() {
        mUser = null;
        SharedPreferencesHelper sp = SharedPreferencesHelper.getInstance(mOwner);
        sp.remove("user_name");
        sp.remove("user_token");
    }
    
    /**
     * Stores the logged-in user's name and token.
     */
    public void storeUser(UserBean user) {
        // Writes only to preferences and leaves mUser unchanged. If getUser has already cached a
        // user, that cached bean keeps being returned until cancelUser clears it.
        SharedPreferencesHelper sp = SharedPreferencesHelper.getInstance(mOwner);
        sp.putStringValue("user_name", user.getNickName());
        sp.putStringValue("user_token", user.getToken());
    }
    
    public int getUserSettingWordSize() {
        // 2 is the default passed for when no size has been saved.
        return SharedPreferencesHelper.getInstance(mOwner).getInt("wordsizeshow", 2);
    }
    
    public void setUserSettingWordSize(int wordSize) {
         SharedPreferencesHelper.getInstance(mOwner).putIntValue("wordsizeshow", wordSize);
    }
    public boolean getUserSettingImage() {
        return SharedPreferencesHelper.getInstance(mOwner).getBoolean("imageshow", false);
    }
    
    public void setUserSettingImage(boolean mIsON) {
        SharedPreferencesHelper.getInstance(mOwner).putBooleanValue("imageshow", mIsON);
    }
    public boolean getUserSettingNight() {
        return SharedPreferencesHelper.getInstance(mOwner).getBoolean("night", false);
    }
    
    public void setUserSettingNight(boolean mIsNight) {
        SharedPreferencesHelper.getInstance(mOwner).putBooleanValue("night", mIsNight);
    }
    
}

/*
 * Every read and write goes through one private SharedPreferences file behind a process-wide
 * helper. Reads return the given default when a key is absent. Each put or remove builds its own
 * edit and commits it synchronously, so the value is written before the call returns.
 */
package com.sollavik.mobile.topnews.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's stored name, token and display settings in the "user_settings" preferences file.
 */
public class SharedPreferencesHelper {

    private static final String PREFS_NAME = "user_settings";

    /**
     * Shared by all callers. It is replaced only when a different application context asks for it.
     */
    private static SharedPreferencesHelper sInstance;

    private final Context mContext;
    private final SharedPreferences mSp;

    private SharedPreferencesHelper(Context context) {
        mContext = context;
        mSp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** One helper per application context; a new application context gets a new helper. */
    public static synchronized SharedPreferencesHelper getInstance(Context context) {
        // Holding the application context keeps the shared helper from keeping an activity alive.
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        // Contexts are compared by identity.
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new SharedPreferencesHelper(app);
        }
        return sInstance;
    }

    public String getString(String key, String defValue) {
        return mSp.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return mSp.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mSp.getBoolean(key, defValue);
    }

    public void putStringValue(String key, String value) {
        // commit writes synchronously and returns whether it succeeded. That result is ignored
        // here.
        mSp.edit().putString(key, value).commit();
    }

    public void putIntValue(String key, int value) {
        mSp.edit().putInt(key, value).commit();
    }

    public void putBooleanValue(String key, boolean value) {
        mSp.edit().putBoolean(key, value).commit();
    }

    public void remove(String key) {
        mSp.edit().remove(key).commit();
    }
}

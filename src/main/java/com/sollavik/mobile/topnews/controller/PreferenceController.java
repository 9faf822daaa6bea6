/*
 * Wraps the app's default SharedPreferences with typed getters and setters, each resolving its key
 * from a string resource before reading or writing. Reads go through private getSp* helpers that
 * supply a default for each setting. Most writes open an editor, put one value and call apply,
 * while applyValue chooses the put method from the runtime type of an arbitrary object. Several
 * entries store System.currentTimeMillis so the is*NeedUpdate checks can compare elapsed time
 * against fixed windows, and per-channel timestamps append the channel id to the resource key.
 * Change notifications flow from SharedPreferences to one internal listener created by register,
 * then out to weakly held callbacks added with registerCallback; unregister detaches that listener
 * and drops all callbacks.
 */
package com.sollavik.mobile.topnews.controller;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sollavik.mobile.topnews.NewsApplication;
import com.sollavik.mobile.topnews.R;
import com.sollavik.mobile.topnews.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Nothing is cached here: every getter reads SharedPreferences on each call, so a value written
 * with apply is visible to the next getter in the same process.
 */
public class PreferenceController {
    public static final String TAG = PreferenceController.class.getSimpleName();
    public static final boolean DEBUG = false;
    /**
     * Non-null only between register and unregister. Keeping it in a field lets the same instance
     * be passed to unregisterOnSharedPreferenceChangeListener and holds a strong reference, since
     * SharedPreferences does not keep one itself.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mOnSharedPreferenceChangeListener;
    private NewsApplication mApp;
    private SharedPreferences mSp;
    /**
     * Callbacks are held through WeakReference, so a caller must keep its own strong reference to
     * its listener; a collected listener's entry stays in the list but is skipped. Duplicates are
     * not filtered, so a listener added twice is called twice for each change.
     */
    private List<WeakReference<SharedPreferences.OnSharedPreferenceChangeListener>>
            mChangeListenerRefs;

    public PreferenceController(NewsApplication app) {
        mApp = app;
        // Uses the application's default preferences file, so every instance of this class and any
        // other code using getDefaultSharedPreferences share the same stored values.
        mSp = PreferenceManager.getDefaultSharedPreferences(mApp);
        mChangeListenerRefs = new ArrayList<>();
    }

    public SharedPreferences getSp() {
        return mSp;
    }

    /**
     * Puts the user string before the resolved key, e.g. user u1 with resolved key K gives u1_K;
     * the channel variant below puts the key first.
     */
    private String getSpKeyForUserId(String user, int resId_spKey) {
        return String.format("%1$s_%2$s", user, mApp.getString(resId_spKey));
    }

    /**
     * Builds per-channel keys such as K_12 for resolved key K and channelId 12, so each channel
     * keeps its own timestamp under a distinct entry.
     */
    private String getSpKeyForChannelId(int resId_spKey, int channelId) {
        return String.format("%1$s_%2$s", mApp.getString(resId_spKey), channelId);
    }

    public NewsApplication getApp() {
        return mApp;
    }

    /**
     * Every typed accessor resolves its key through this resource lookup, so changing a string
     * resource's value makes the code read a different stored entry and leaves the old one behind.
     */
    private String getSpKey(int spKeyId) {
        return mApp.getString(spKeyId);
    }

    private boolean getSpBoolean(int spKeyId, boolean defaultValue) {
        return mSp.getBoolean(getSpKey(spKeyId), defaultValue);
    }

    private int getSpInt(int spKeyId) {
        return getSpInt(spKeyId, 0);
    }

    /**
     * SharedPreferences throws ClassCastException if the entry under this key was stored with
     * another type, for example as a Long through applyValue; the same holds for the other typed
     * readers.
     */
    private int getSpInt(int spKeyId, int defaultValue) {
        return mSp.getInt(getSpKey(spKeyId), defaultValue);
    }

    private long getSpLong(int spKeyId) {
        return getSpLong(spKeyId, 0);
    }

    private long getSpLong(int spKeyId, long defaultValue) {
        return mSp.getLong(getSpKey(spKeyId), defaultValue);
    }

    private String getSpString(int spKeyId) {
        return getSpString(spKeyId, null);
    }

    private String getSpString(int spKeyId, String defaultValue) {
        String spKey = getSpKey(spKeyId);
        // The default is concatenated with an empty string, so a null default, as passed by the
        // one-argument overload, comes back as the text "null" when the key is absent. Callers of
        // getLastUserId, getLastUserName, getAccountUserInfo and getAccountUserPhone therefore
        // receive that text for unset values.
        return mSp.getString(spKey, defaultValue + "");
    }

    /**
     * @param key   cannot be null
     * @param value if value is null, remove the attr in sharedPref
     * @return true if a non-null value was given, false if the key is empty or the value was removed
     */
    public boolean applyValue(String key, Object value) {
        // The type checks run in sequence without else, but Boolean, Integer, Long, String and
        // Float are disjoint, so at most one put runs. A non-null value of any other type, such as
        // a Double, stores nothing yet still returns true.
        boolean success = false;
        if (!StringUtils.isEmpty(key)) {
            if (value == null) {
                removeValue(key);
            } else {
                if (value instanceof Boolean) {
                    putBoolean(key, (Boolean) value);
                }
                if (value instanceof Integer) {
                    putInt(key, (Integer) value);
                }
                if (value instanceof Long) {
                    putLong(key, (Long) value);
                }
                if (value instanceof String) {
                    putString(key, (String) value);
                }
                if (value instanceof Float) {
                    putFloat(key, (Float) value);
                }
                success = true;
            }
        }
        return success;
    }

    // use apply asynchronously but without effects
    public void putBoolean(String key, boolean value) {
        // Each put helper opens its own editor, so a series of put calls produces one listener
        // notification and one write per key; saveLastActiveUser instead batches two keys in one
        // editor.
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    // use apply asynchronously but without effects
    public void putFloat(String key, float value) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    // use apply asynchronously but without effects
    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    // use apply asynchronously but without effects
    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    // use apply asynchronously but without effects
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void removeValue(String key) {
        // Keys that StringUtils treats as empty are ignored here too, so calling removeValue
        // directly with such a key changes nothing.
        if (StringUtils.isNotEmpty(key)) {
            mSp.edit().remove(key).apply();
        }
    }

    /**
     * Walks the list in registration order and calls each listener that is still reachable.
     * Cleared references are left in place, so the list only shrinks through unregisterCallbacks.
     */
    private void notifyCallback(SharedPreferences sharedPreferences, String key) {
        for (Iterator<WeakReference<SharedPreferences.OnSharedPreferenceChangeListener>> iterator =
                     mChangeListenerRefs.iterator(); iterator.hasNext(); ) {
            WeakReference<SharedPreferences.OnSharedPreferenceChangeListener> listenerRef = iterator.next();
            SharedPreferences.OnSharedPreferenceChangeListener listener = listenerRef.get();
            if (listener != null) {
                listener.onSharedPreferenceChanged(sharedPreferences, key);
            }
        }
    }

    /**
     * Runs for every change delivered to the listener created in register and forwards the same
     * prefs and key to every live callback.
     */
    private void onPreferenceChanged(SharedPreferences prefs, String key) {
        if (getSpKey(R.string.sp_key_developer_mode).equals(key)) {
            prefs.getBoolean(key, false);
        }
        notifyCallback(prefs, key);
    }

    /**
     * Drops every registered callback at once; no method removes a single listener.
     */
    private void unregisterCallbacks() {
        mChangeListenerRefs.clear();
    }

    /**
     * Detaches the internal listener before clearing callbacks. After this, a later register alone
     * delivers nothing until callbacks are added again.
     */
    public void unregister() {
        if (mOnSharedPreferenceChangeListener != null) {
            mSp.unregisterOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
            mOnSharedPreferenceChangeListener = null;
        }
        unregisterCallbacks();
    }

    /**
     * A second call while already registered does nothing, so a single change is never forwarded
     * twice by this class. Callbacks added with registerCallback receive nothing until this has
     * run.
     */
    public void register() {
        if (mOnSharedPreferenceChangeListener == null) {
            mOnSharedPreferenceChangeListener = new SharedPreferences
                    .OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String
                        key) {
                    onPreferenceChanged(sharedPreferences, key);
                }
            };
            mSp.registerOnSharedPreferenceChangeListener(mOnSharedPreferenceChangeListener);
        }
    }

    /**
     * Adding a callback does not register the internal listener; register must also be called for
     * notifications to flow.
     */
    public void registerCallback(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mChangeListenerRefs.add(new WeakReference<SharedPreferences
                .OnSharedPreferenceChangeListener>(listener));
    }

    public void removePullNotificationAlarms() {
        SharedPreferences.Editor editor = mSp.edit();
        editor.remove(getSpKey(R.string.sp_key_pull_notification_alarms));
        editor.apply();
    }

    /**
     * The default resource string is parsed on every call, even when a stored size exists, so a
     * non-numeric default would throw NumberFormatException here.
     */
    public int getContentFontSize() {
        return getSpInt(R.string.sp_content_font_size_key,
                Integer.parseInt(getApp().getString(R.string.sp_content_font_size_value_default)));
    }

    /**
     * The one-argument long getters default to 0 when nothing was saved, so elapsed-time checks
     * against them treat the data as very old.
     */
    public long getDataCacheLastPurgeTime() {
        return getSpLong(R.string.sp_key_data_cache_last_purge);
    }

    public long getDataLastUpdateTime() {
        return getSpLong(R.string.sp_key_data_last_update_time);
    }

    public long getImageCacheLastPurgeTime() {
        return getSpLong(R.string.sp_key_image_cache_last_purge);
    }

    public String getLastUserId() {
        return getSpString(R.string.sp_key_last_id);
    }

    public String getLastUserName() {
        return getSpString(R.string.sp_key_last_name);
    }

    public long getOfflineLastCheckTime() {
        return getSpLong(R.string.sp_key_offline_last_time);
    }

    public long getLastAccountUserUpdate() {
        return getSpLong(R.string.sp_key_active_user_last_update);
    }

    public long getOnlineConfigLastUpdate() {
        return getSpLong(R.string.sp_key_online_config_last_update);
    }

    /**
     * Returns 0 until saveOnlineConfigLastVersion has stored a version.
     */
    public int getOnlineConfigLastVersion() {
        return getSpInt(R.string.sp_key_online_config_last_version);
    }

    public long getReadMarkLastBackupTime() {
        return getSpLong(R.string.sp_key_read_mark_last_backup_time);
    }

    /**
     * Defaults to true, so picture mode counts as on until saveEnablePicMode(false) is stored.
     */
    public boolean PicMode() {
        return getSpBoolean(R.string.sp_key_enable_pic_mode, true);
    }

    /**
     * Reads the same key as isNightMode, which saveDarkMode writes, so the two getters always
     * return the same value.
     */
    public boolean isDarkMode() {
        return getSpBoolean(R.string.sp_key_dark_mode, false);
    }

    public boolean isDataNeedUpdate() {
        // 1800000 ms is 30 minutes. With the 0 default, a data update that was never saved counts
        // as due. A clock set backwards gives a negative difference and reports no update.
        return (System.currentTimeMillis() - getDataLastUpdateTime()) >= 1800000;
    }

    public boolean isChannelDataNeedUpdate(int channelID) {
        // 600000 ms is 10 minutes. A channel with no saved time defaults to one hour ago, so on a
        // fresh install every channel returns true, since 3600000 >= 600000.
        return (System.currentTimeMillis() - getChannelDataLastUpdateTime(channelID)) >= 600000;
    }

    public boolean isTiexueADDataNeedUpdate() {
        // 1200000 ms is 20 minutes; the one-hour-ago default of getTiexueAdDataLastUpdateTime
        // makes a never-saved value due as well.
        return (System.currentTimeMillis() - getTiexueAdDataLastUpdateTime()) >= 1200000;
    }

    public boolean isTiexueSplashADDataNeedUpdate() {
        // 48 * 3600000 = 172800000 ms, which is 48 hours and still within int range before it is
        // widened to long for the comparison.
        return (System.currentTimeMillis() - getTiexueSplashAdDataLastUpdateTime()) >= 48 * 3600000;
    }

    public boolean isDeveloperMode() {
        return getSpBoolean(R.string.sp_key_developer_mode, false);
    }

    public boolean isEnablePullMode() {
        return getSpBoolean(R.string.sp_key_enable_pull_mode, true);
    }

    public boolean isPushEnabled() {
        return getSpBoolean(R.string.sp_push_enabled_key, true);
    }

    /**
     * Defaults to false, unlike the push flags around it, which default to true.
     */
    public boolean isPushServiceRegistered() {
        return getSpBoolean(R.string.sp_key_push_service_registered, false);
    }

    public boolean isUmengPushEnabled() {
        return getSpBoolean(R.string.sp_use_umeng_push_key, true);
    }

    public boolean isEnableTimeOffset() {
        return getSpBoolean(R.string.sp_enable_time_offset_key, true);
    }

    public boolean isOfflineAutoOnWifi() {
        return getSpBoolean(R.string.sp_offline_auto_key, true);
    }

    public boolean isShortcutInstalled() {
        return getSpBoolean(R.string.sp_key_shortcut_installed, false);
    }

    public boolean needShowNewbieGuide() {
        return getSpBoolean(R.string.sp_key_show_newbie_guide, true);
    }

    public String getAccountUserInfo() {
        return getSpString(R.string.sp_key_account_userinfo_bean);
    }

    public String getAccountUserPhone() {
        return getSpString(R.string.sp_key_account_userphone_bean);
    }
    public long getChannelDataLastUpdateTime(int channelID) {
        // The default is computed at call time as one hour before now, so an unsaved channel reads
        // as updated 3600000 ms ago rather than never.
        return mSp.getLong(getSpKeyForChannelId(R.string.sp_key_channeldata_last_update_time, channelID),
                System.currentTimeMillis() - 60 * 60 * 1000);
    }

    public long getTiexueAdDataLastUpdateTime() {
        // Same one-hour-ago default as the per-channel time, but under a single key shared by all
        // channels.
        return mSp.getLong(getSpKey(R.string.sp_key_tiexueaddata_last_update_time),
                System.currentTimeMillis() - 60 * 60 * 1000);
    }

    /**
     * The default is 0, so a list that was never fetched is always stale for the 48-hour check.
     */
    public long getTiexueSplashAdDataLastUpdateTime() {
        return mSp.getLong(getSpKey(R.string.sp_key_tiexuead_splashad_last_update_time), 0L);
    }

    public boolean isEssence(){
        return getSpBoolean(R.string.sp_key_is_essence, true);
    }

    public void saveDarkMode(boolean isDarkMode) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean(getSpKey(R.string.sp_key_dark_mode), isDarkMode);
        editor.apply();
    }

    public boolean isNightMode() {
        return getSpBoolean(R.string.sp_key_dark_mode, false);
    }

    /**
     * Each save*Time method stamps the current wall-clock millis; the matching getter and any
     * is*NeedUpdate check then measure elapsed time from this moment.
     */
    public void saveDataCacheLastPurgeTime() {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putLong(getSpKey(R.string.sp_key_data_cache_last_purge),
                System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Restarts the 30-minute window checked by isDataNeedUpdate.
     */
    public void saveDataLastUpdateTime() {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putLong(getSpKey(R.string.sp_key_data_last_update_time),
                System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Writes the key built the same way as in getChannelDataLastUpdateTime, so the same channelID
     * must be passed when saving and when checking.
     */
    public void saveChannelDataLastUpdateTime(int channelID) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putLong(getSpKeyForChannelId(R.string.sp_key_channeldata_last_update_time, channelID),
                System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Restarts the 20-minute window checked by isTiexueADDataNeedUpdate.
     */
    public void saveTiexueADDataLastUpdateTime() {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putLong(getSpKey(R.string.sp_key_tiexueaddata_last_update_time),
                System.currentTimeMillis());
        editor.apply();
    }

    public void saveEnablePullMode(boolean isEnable) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean(getSpKey(R.string.sp_key_enable_pull_mode), isEnable);
        editor.apply();
    }

    public void savePushServiceRegistered(boolean isRegistered) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean(getSpKey(R.string.sp_key_push_service_registered), isRegistered);
        editor.apply();
    }

    public void saveUmengPushEnabled(boolean isEnabled) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean(getSpKey(R.string.sp_use_umeng_push_key), isEnabled);
        editor.apply();
    }

    public void saveEnablePicMode(boolean isEnable) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean(getSpKey(R.string.sp_key_enable_pic_mode), isEnable);
        editor.apply();
    }

    public void saveEnableGPRSMode(boolean isEnable) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean(getSpKey(R.string.sp_key_enable_gprs_mode), isEnable);
        editor.apply();
    }

    public void saveEnableIfPublish(boolean isEnable) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean(getSpKey(R.string.sp_key_enable_if_publish), isEnable);
        editor.apply();
    }

    public void saveImageCacheLastPurgeTime() {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putLong(getSpKey(R.string.sp_key_image_cache_last_purge),
                System.currentTimeMillis());
        editor.apply();
    }

    public void saveLastAccountUserUpdate() {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putLong(getSpKey(R.string.sp_key_active_user_last_update),
                System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Both entries go through one editor and one apply, so they change together in memory, while
     * listeners still get one notification per key.
     */
    public void saveLastActiveUser(String userId, String userName) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(getSpKey(R.string.sp_key_last_id), userId);
        editor.putString(getSpKey(R.string.sp_key_last_name), userName);
        editor.apply();
    }

    public void saveOfflineAutoOnWifi(boolean isEnable) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean(getSpKey(R.string.sp_offline_auto_key), isEnable);
        editor.apply();
    }

    public void saveOfflineLastCheckTime() {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putLong(getSpKey(R.string.sp_key_offline_last_time), System.currentTimeMillis());
        editor.apply();
    }

    public void saveOnlineConfigLastUpdate() {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putLong(getSpKey(R.string.sp_key_online_config_last_update),
                System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Read back by getOnlineConfigLastVersion, which returns 0 when this was never called.
     */
    public void saveOnlineConfigLastVersion(int version) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putInt(getSpKey(R.string.sp_key_online_config_last_version), version);
        editor.apply();
    }

    public void saveReadMarkLastBackupTime() {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putLong(getSpKey(R.string.sp_key_read_mark_last_backup_time),
                System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Always stores true; within this class the flag can only be cleared through removeValue with
     * the resolved key.
     */
    public void saveShortcutInstalled() {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean(getSpKey(R.string.sp_key_shortcut_installed), true);
        editor.apply();
    }

    public void saveShowNewbieGuide(boolean isShow) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean(getSpKey(R.string.sp_key_show_newbie_guide), isShow);
        editor.apply();
    }

    public void setDeveloperMode(boolean isEnable) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean(getSpKey(R.string.sp_key_developer_mode), isEnable);
        editor.apply();
    }

    public void setFirstLaunch(boolean isfirstLaunch) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean(getSpKey(R.string.sp_key_first_launch), isfirstLaunch);
        editor.apply();
    }

    public void saveAccountUserInfo(String mUserInfo) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(getSpKey(R.string.sp_key_account_userinfo_bean), mUserInfo);
        editor.apply();
    }

    public void saveAccountUserPhoneInfo(String UserPhone) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(getSpKey(R.string.sp_key_account_userphone_bean), UserPhone);
        editor.apply();
    }

    public void setFirstRefresh(boolean isfirstRefresh) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean(getSpKey(R.string.sp_key_isFirstReFresh), isfirstRefresh);
        editor.apply();
    }

    /**
     * Defaults to true, so the first-refresh state holds until setFirstRefresh(false) is stored;
     * the other first-time flags below follow the same default.
     */
    public boolean isFirstRefresh() {
        return getSpBoolean(R.string.sp_key_isFirstReFresh, true);
    }

    public void setFirstDecoder(boolean isfirstDecoder) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean(getSpKey(R.string.isfirstDecoder), isfirstDecoder);
        editor.apply();
    }

    public boolean isFirstDecoder() {
        return getSpBoolean(R.string.isfirstDecoder, true);
    }

    public void setFirstDing(boolean isFisrtDing) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean(getSpKey(R.string.sp_kdy_isFisrtDing), isFisrtDing);
        editor.apply();
    }

    public boolean isFirstDing() {
        return getSpBoolean(R.string.sp_kdy_isFisrtDing, true);
    }

    public void setFirstPostReply(boolean isFisrtPost) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean(getSpKey(R.string.sp_key_isFisrtPostReply), isFisrtPost);
        editor.apply();
    }

    public boolean getFirstPostReply() {
        return getSpBoolean(R.string.sp_key_isFisrtPostReply, true);
    }

    public void setFirstToUser(boolean isFisrtPost) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean(getSpKey(R.string.sp_key_isFisrtToUser), isFisrtPost);
        editor.apply();
    }

    public boolean getFirstToUser() {
        return getSpBoolean(R.string.sp_key_isFisrtToUser, true);
    }

    public void setIsListPlay(boolean isListPlay) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean(getSpKey(R.string.sp_key_isListPlay), isListPlay);
        editor.apply();
    }

    public boolean getIsListPlay() {
        return getSpBoolean(R.string.sp_key_isListPlay, true);
    }

    public void setOpenAppNum(int OpenAppNum) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putInt(getSpKey(R.string.sp_key_openapp_interval_num), OpenAppNum);
        editor.apply();
    }

    public int getOpenAppNum() {
        // Defaults to 1 rather than 0 when nothing was stored.
        return getSpInt(R.string.sp_key_openapp_interval_num, 1);
    }


    public void setOpenAppCanelNum(int OpenAppCanelNum) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putInt(getSpKey(R.string.sp_key_openapp_channl_num), OpenAppCanelNum);
        editor.apply();
    }

    public int getOpenAppCanelNum() {
        return getSpInt(R.string.sp_key_openapp_channl_num, 0);
    }

    public void setOpenAppOK(Boolean OpenAppOK) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean(getSpKey(R.string.sp_key_openapp_ok_click), OpenAppOK);
        editor.apply();
    }

    public Boolean getOpenAppOK() {
        // The primitive result is boxed into Boolean, so this getter never returns null.
        return getSpBoolean(R.string.sp_key_openapp_ok_click, false);
    }

    public void setifEssence(boolean isessence) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putBoolean(getSpKey(R.string.sp_key_is_essence), isessence);
        editor.apply();
    }

    public void saveTiexueSplashAdContent(String mSplashAdContent) {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putString(getSpKey(R.string.sp_key_tiexuead_splashad_content), mSplashAdContent);
        editor.apply();
    }

    /**
     * Restarts the 48-hour window checked by isTiexueSplashADDataNeedUpdate.
     */
    public void saveTiexueSplashAdLastUpdateTime() {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putLong(getSpKey(R.string.sp_key_tiexuead_splashad_last_update_time),
                System.currentTimeMillis());
        editor.apply();
    }

    public String getTiexueSplashAdContent() {
        // Passes a non-null default, so an unsaved content reads as an empty string, not as the
        // text "null".
        return getSpString(R.string.sp_key_tiexuead_splashad_content, "");
    }

    //PUSH_DISABLE_NUM

    public void setPushDisableNum(int num) {
        // Stores the count exactly as given; nothing here increments it, so a caller reads
        // getPushDisableNum, adjusts the value and writes it back.
        SharedPreferences.Editor editor = mSp.edit();
        editor.putInt(getSpKey(R.string.sp_key_push_close_num), num);
        editor.apply();
    }

    public int getPushDisableNum() {
        return getSpInt(R.string.sp_key_push_close_num, 0);
    }

    // stored in seconds
    public void setPushDisableTime() {
        SharedPreferences.Editor editor = mSp.edit();
        editor.putLong(getSpKey(R.string.sp_key_push_close_time), System.currentTimeMillis() / 1000);
        editor.apply();
    }

    public long getPushDisableTime() {
        // Defaults to the current time in seconds, so when nothing was stored the elapsed time
        // measured from it is about zero; compare it with currentTimeMillis() / 1000, not with raw
        // millis.
        return mSp.getLong(getSpKey(R.string.sp_key_push_close_time), System.currentTimeMillis() / 1000);
    }
}

/*
 * Wraps a shared in-memory cache and a disc cache created under the directory name .data, and adds
 * helpers that store channel news lists and ad lists on disc as raw JSON strings. Memory writes,
 * removes and both clears go through one lock, while reads skip it. Disc entries are keyed by a
 * prefix plus an integer id. Saving skips empty data, the get helpers return the raw string, and
 * the load helpers parse it into a bean, returning null when nothing usable is stored.
 */
package com.sollavik.mobile.topnews.controller;

import com.sollavik.mobile.topnews.NewsApplication;
import com.sollavik.mobile.topnews.api.adbean.TiexueADList;
import com.sollavik.mobile.topnews.api.bean.NewsBeanList;
import com.sollavik.mobile.topnews.utils.StringUtils;
import com.mcxiaoke.next.cache.DiscCache;
import com.mcxiaoke.next.cache.IDiscCache;
import com.mcxiaoke.next.cache.MemoryCache;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheController {
    public static final boolean DEBUG = false;
    public static final String TAG = CacheController.class.getSimpleName();

    public static final String DISC_CACHE_DIR_NAME_DEFAULT = ".data";
    public static final String SUBSCRIBE_STATES_CACHE_KEY = "subscribe_states_cache.dat";
    public static String COLUMNS_STATES_CACHE_KEY = "columns_states_cache.dat";
    public static String COLUMNS_DATA_CACHE_KEY = "columns_cache.dat";

    private MemoryCache mMemoryCache;
    private DiscCache mDiscCache;

    private NewsApplication mApp;

    /**
     * Static, so the lock serialises memory cache updates across every CacheController instance,
     * not just within one.
     */
    private static final Object mLock = new Object();

    public CacheController(NewsApplication app) {
        mApp = app;
        mMemoryCache = MemoryCache.getDefault();
        mDiscCache = new DiscCache(mApp, DISC_CACHE_DIR_NAME_DEFAULT,
                2);
        DiscCache.setDebug(DEBUG);
    }

    public void clear() {
        synchronized (mLock) {
            mMemoryCache.clear();
        }
    }

    public void clearDiscCache() {
        synchronized (mLock) {
            mDiscCache.clear();
        }
    }

    /**
     * Reads are not taken under mLock, so they may run alongside a put, remove or clear.
     */
    public Object get(String key) {
        return mMemoryCache.get(key);
    }

    public <T> T get(String key, Class<T> clazz) {
        return mMemoryCache.get(key, clazz);
    }

    public Object put(String key, Object value) {
        synchronized (mLock) {
            return mMemoryCache.put(key, value);
        }
    }

    public Object remove(String key) {
        synchronized (mLock) {
            return mMemoryCache.remove(key);
        }
    }

    public IDiscCache getDiscCache() {
        return mDiscCache;
    }

    public void saveColumnsDiscCache(int id, String data) {
        // Empty data is ignored, which leaves any earlier entry for this channel in place.
        if (!StringUtils.isEmpty(data)) {
            // For id 5 the key is news_channle_5; the load and get methods build the same string,
            // so the prefix must stay identical in all three.
            String key = "news_channle_" + id;
            getDiscCache().put(key, data);
        }
    }

    /**
     * A missing or empty entry returns null, and so does any error thrown by JSONObject or
     * NewsBeanList.parse, because it is caught here. Callers must treat null as no cached list.
     */
    public NewsBeanList loadColumnsDiscCache(int id) throws JSONException {
        String key = "news_channle_" + id;
        try {
            String strjson = getDiscCache().get(key);
            if (StringUtils.isNotEmpty(strjson)) {
                JSONObject obj = new JSONObject(strjson);
                return NewsBeanList.parse(obj);
            }
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the stored JSON text unparsed, or whatever the disc cache gives for an absent key.
     */
    public String getColumnsDiscCache(int id) {
        String key = "news_channle_" + id;
        return getDiscCache().get(key);
    }

    public void saveTiexueADDiscCache(int providerid, String data) {
        if (!StringUtils.isEmpty(data)) {
            // No separator follows the prefix, so providerid 3 gives tiexue_ad3; the load and get
            // methods rebuild the same key.
            String key = "tiexue_ad" + providerid;
            getDiscCache().put(key, data);
        }
    }

    /**
     * Same contract as loadColumnsDiscCache: null for a missing, empty or unparsable entry, with
     * parse errors caught inside.
     */
    public TiexueADList loadTiexueADDiscCache(int providerid) throws
            JSONException {
        String key = "tiexue_ad" + providerid;
        try {
            String strjson = getDiscCache().get(key);
            if (StringUtils.isNotEmpty(strjson)) {
                JSONObject obj = new JSONObject(strjson);
                return TiexueADList.parse(obj);
            }
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public String getTiexueADDiscCache(int providerid) {
        String key = "tiexue_ad" + providerid;
        return getDiscCache().get(key);
    }
}

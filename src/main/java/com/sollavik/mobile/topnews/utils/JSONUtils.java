/*
 * Every getter goes through value, which turns a null object, a null key, a missing key or an
 * explicit JSON null into Java null. Each typed getter then tests only what remains against the
 * types it accepts and falls back to the caller's default otherwise. Text is trimmed before any
 * numeric or boolean parsing.
 */
package com.sollavik.mobile.topnews.utils;

import org.json.JSONObject;

/**
 * Null-safe readers for JSONObject values. Each getter returns its default when the object is
 * null, the key is missing, the value is JSON null or the value cannot be read as the asked type.
 */
public class JSONUtils {

    private static Object value(JSONObject obj, String key) {
        if (obj == null || key == null) {
            return null;
        }
        Object v = obj.opt(key);
        // opt gives null for a missing key and the JSONObject.NULL marker for an explicit null, so
        // both become null here.
        return v == JSONObject.NULL ? null : v;
    }

    /** Strings as they are; numbers and booleans as their text (e.g. true gives "true"). */
    public static String getString(JSONObject obj, String key, String defaultValue) {
        Object v = value(obj, key);
        if (v instanceof String) {
            return (String) v;
        }
        if (v instanceof Number || v instanceof Boolean) {
            // For example, a Double 3.0 gives "3.0". Arrays and nested objects return the default.
            return String.valueOf(v);
        }
        return defaultValue;
    }

    /** Numbers are truncated to int; numeric strings are parsed. */
    public static int getInt(JSONObject obj, String key, int defaultValue) {
        Object v = value(obj, key);
        if (v instanceof Number) {
            // intValue truncates 2.9 to 2. A long beyond int range keeps only its low 32 bits, per
            // Java narrowing.
            return ((Number) v).intValue();
        }
        if (v instanceof String) {
            try {
                return Integer.parseInt(((String) v).trim());
            } catch (NumberFormatException e) {
                try {
                    // Decimal text such as "12.7" fails parseInt and becomes 12 here. Text like
                    // "abc" returns the default.
                    return (int) Double.parseDouble(((String) v).trim());
                } catch (NumberFormatException e2) {
                    return defaultValue;
                }
            }
        }
        return defaultValue;
    }

    /** Numbers are truncated to long; numeric strings are parsed. */
    public static long getLong(JSONObject obj, String key, long defaultValue) {
        Object v = value(obj, key);
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof String) {
            try {
                return Long.parseLong(((String) v).trim());
            } catch (NumberFormatException e) {
                try {
                    // "1e3" gives 1000. Values outside long range clamp to Long.MIN_VALUE or
                    // Long.MAX_VALUE under Java's double-to-long cast.
                    return (long) Double.parseDouble(((String) v).trim());
                } catch (NumberFormatException e2) {
                    return defaultValue;
                }
            }
        }
        return defaultValue;
    }

    /** Booleans as they are; the strings "true" and "false" (any case) are parsed. */
    public static boolean getBoolean(JSONObject obj, String key, boolean defaultValue) {
        Object v = value(obj, key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof String) {
            String s = ((String) v).trim();
            if ("true".equalsIgnoreCase(s)) {
                return true;
            }
            // Other text, such as "1" or "yes", returns the default.
            if ("false".equalsIgnoreCase(s)) {
                return false;
            }
        }
        return defaultValue;
    }

    public static JSONObject getJSONObject(JSONObject obj, String key, JSONObject defaultValue) {
        Object v = value(obj, key);
        // Arrays, strings and numbers all return the default.
        return v instanceof JSONObject ? (JSONObject) v : defaultValue;
    }
}

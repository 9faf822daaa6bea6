/*
 * Null-aware emptiness checks for any CharSequence; whitespace-only text such as " " counts as not
 * empty.
 */
package com.sollavik.mobile.topnews.utils;

public class StringUtils {

    /** True for null or a zero-length text. */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }
}

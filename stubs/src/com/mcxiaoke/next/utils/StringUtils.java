/* Stand-in for the next library's StringUtils: the string helpers the app calls. */
package com.mcxiaoke.next.utils;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean nullSafeEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}

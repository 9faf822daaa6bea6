/* Stand-in for the Umeng social SDK's Log helper: forwards to android.util.Log. */
package com.umeng.socialize.utils;

public final class Log {
    private Log() {
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}

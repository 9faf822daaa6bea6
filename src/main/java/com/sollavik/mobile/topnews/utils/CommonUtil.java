/*
 * Screen helpers that read the display metrics of the context's resources: dp-to-pixel conversion
 * and the screen size in pixels.
 */
package com.sollavik.mobile.topnews.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class CommonUtil {

    /** Converts dp to pixels, rounded to the nearest pixel. */
    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds instead of truncating. For example, 11 dp at density
        // 1.5 is 16.5, plus 0.5 gives 17, where a plain cast would give 16.
        return (int) (dpValue * density + 0.5f);
    }

    /** Screen size in pixels as {width, height}. */
    public static int[] getDeviceWH(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[] { dm.widthPixels, dm.heightPixels };
    }

    /** Screen width in pixels. */
    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}

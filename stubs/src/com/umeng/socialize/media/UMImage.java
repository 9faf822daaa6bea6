/* Stand-in for the Umeng social SDK's UMImage: a shared image given by URL, resource or bitmap. */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage implements UMediaObject {
    /**
     * Every constructor ignores its arguments, unlike the SDK's UMImage, which keeps the image.
     */
    public UMImage(Context context, String url) {
    }

    public UMImage(Context context, int resId) {
    }

    public UMImage(Context context, Bitmap bitmap) {
    }
}

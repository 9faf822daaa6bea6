/*
 * Stand-in for the Umeng update SDK's UmengUpdateAgent. The check always answers "no update"
 * (UpdateStatus.No) to the listener set at the time of the answer, posted on the main looper as
 * the real check answers later; no dialog ever shows.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class UmengUpdateAgent {
    private static UmengUpdateListener sListener;

    private UmengUpdateAgent() {
    }

    /**
     * Both settings have empty bodies and are ignored; the SDK's agent uses them to limit checks
     * to Wi-Fi and to pop up its own dialog.
     */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sListener = listener;
    }

    public static void update(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UmengUpdateListener listener = sListener;
                if (listener != null) {
                    listener.onUpdateReturned(UpdateStatus.No, new UpdateResponse(false, null));
                }
            }
        });
    }

    public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
        Log.i("UmengUpdateAgent", "no update to show");
    }
}

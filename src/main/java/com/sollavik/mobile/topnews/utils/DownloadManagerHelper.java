/*
 * Call order matters: startDown enqueues the request and records its id, and registerReceiver only
 * acts once that id exists. The receiver ignores broadcasts for other downloads. For this download
 * it unregisters itself, queries DownloadManager for the status and, on success, opens an
 * ACTION_VIEW intent on the downloaded file's content URI. All system calls go through the
 * application context.
 */
package com.sollavik.mobile.topnews.utils;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * Downloads one APK through the system DownloadManager into the app's external Download folder
 * and, once registerReceiver has been called, opens the installer when that download succeeds.
 */
public class DownloadManagerHelper {

    private static final String TAG = "DownloadManagerHelper";
    private static final String APK_MIME = "application/vnd.android.package-archive";

    private final Context mContext;
    private final String mUrl;
    private final String mFileName;
    private final String mTitle;
    private final String mDescription;
    private final DownloadManager mDownloadManager;
    /**
     * -1 means nothing has been enqueued yet. registerReceiver refuses to start in that state.
     */
    private long mDownloadId = -1;
    /**
     * Non-null only while the receiver is registered. It is cleared when the receiver unregisters
     * itself, so a later call can register again.
     */
    private BroadcastReceiver mReceiver;

    public DownloadManagerHelper(Context context, String url, String fileName, String title,
            String description) {
        // The application context lives as long as the app, so the broadcast and the installer
        // launch do not depend on the calling screen still existing.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext()
                : context;
        mUrl = url;
        mFileName = fileName;
        mTitle = title;
        mDescription = description;
        mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /** Enqueues the download; an earlier file of the same name is replaced. */
    public void startDown() {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mUrl));
        File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // When external storage is unavailable, dir is null and no destination is set, so the
        // request keeps DownloadManager's default location.
        if (dir != null) {
            File old = new File(dir, mFileName);
            if (old.exists()) {
                // Removes the previous file so the new download can be written under the same
                // name.
                old.delete();
            }
            request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS,
                    mFileName);
        }
        request.setTitle(mTitle);
        request.setDescription(mDescription);
        request.setMimeType(APK_MIME);
        request.setNotificationVisibility(
                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The returned id is how the completion broadcast is matched to this request.
        mDownloadId = mDownloadManager.enqueue(request);
    }

    /**
     * Listens for the end of the started download; on success the installer opens. The receiver
     * unregisters itself after that download ends.
     */
    public void registerReceiver() {
        // Does nothing before startDown, or while a receiver is already waiting.
        if (mDownloadId == -1 || mReceiver != null) {
            return;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // The broadcast fires for every download on the device, so others are ignored.
                if (id != mDownloadId) {
                    return;
                }
                // Unregisters before checking the status, so a failed download also ends the
                // listening.
                mContext.unregisterReceiver(this);
                mReceiver = null;
                if (isSuccessful(id)) {
                    install(id);
                }
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The broadcast comes from the download provider, another app.
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
    }

    private boolean isSuccessful(long id) {
        Cursor c = mDownloadManager.query(new DownloadManager.Query().setFilterById(id));
        if (c == null) {
            return false;
        }
        try {
            // A missing row, for example a download that was removed, counts as a failure.
            return c.moveToFirst() && c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    == DownloadManager.STATUS_SUCCESSFUL;
        } finally {
            c.close();
        }
    }

    private void install(long id) {
        Uri uri = mDownloadManager.getUriForDownloadedFile(id);
        // No URI means the file is not available, so nothing opens.
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_MIME);
        // NEW_TASK is required because the activity is started from a non-activity context. The
        // read grant lets the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Without an app that handles APKs, the failure is only logged.
            Log.w(TAG, "no installer", e);
        }
    }
}

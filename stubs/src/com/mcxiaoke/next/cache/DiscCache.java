/*
 * Stand-in for the next library's DiscCache: each entry is a UTF-8 file named by the MD5 of its
 * key, in the named folder under the app's cache dir (context.getCacheDir()/dirName, whatever the
 * mode). A missing or unreadable entry reads as null.
 */
package com.mcxiaoke.next.cache;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DiscCache implements IDiscCache {
    private static final String TAG = "DiscCache";
    private static boolean sDebug;

    private final File mDir;

    public DiscCache(Context context, String dirName, int mode) {
        mDir = new File(context.getCacheDir(), dirName);
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    @Override
    public synchronized String get(String key) {
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.w(TAG, "read " + key, e);
            return null;
        }
    }

    @Override
    public synchronized void put(String key, String value) {
        if (value == null) {
            remove(key);
            return;
        }
        File file = fileOf(key);
        try {
            if (!mDir.isDirectory() && !mDir.mkdirs()) {
                throw new IOException("cannot create " + mDir);
            }
            File tmp = new File(mDir, file.getName() + ".tmp");
            Files.write(tmp.toPath(), value.getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            if (sDebug) {
                Log.d(TAG, "put " + key + " -> " + file);
            }
        } catch (IOException e) {
            Log.w(TAG, "write " + key, e);
        }
    }

    private boolean remove(String key) {
        return fileOf(key).delete();
    }

    @Override
    public synchronized void clear() {
        File[] files = mDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private File fileOf(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b & 0xff));
            }
            return new File(mDir, name.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

package com.syretec.huadou.util;

import android.content.Context;

import java.io.File;

/**
 * Clears the app's cache: everything inside the internal cache dir and, when external storage is
 * mounted, the external cache dir. The dirs themselves are kept.
 */
public class CacheUtil {

    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        if (AppContext.isExternalStorageMounted()) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    private static void deleteContents(File dir) {
        // getExternalCacheDir() can return null when storage is unavailable.
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // A directory is emptied first because File.delete() fails on a non-empty one.
                deleteContents(file);
            }
            // A failed delete is ignored, and the file stays.
            file.delete();
        }
    }
}

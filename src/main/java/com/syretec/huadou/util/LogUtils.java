package com.syretec.huadou.util;

import android.util.Log;

/**
 * The app's debug log: every trace the screens leave goes to logcat under one tag.
 */
public class LogUtils {
    private static final String TAG = "huadou";

    public static void d(String message) {
        // String.valueOf turns a null message into "null" before it reaches Log.d.
        Log.d(TAG, String.valueOf(message));
    }
}

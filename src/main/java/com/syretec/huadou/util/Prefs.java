/*
 * Wraps one SharedPreferences file, huadou_data, which is opened lazily through the application
 * context on first use and cached in a static field. Each put opens its own editor and commits
 * synchronously, so the calling thread waits for that write. Each get supplies a fixed default
 * when the key is missing.
 */
package com.syretec.huadou.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;

public class Prefs {
    private static SharedPreferences sharedPrefs;

    public static SharedPreferences getPrefs() {
        // Cached after the first call, so later reads and writes reuse the same instance.
        if (sharedPrefs == null) {
            sharedPrefs = AppContext.getContext().getSharedPreferences("huadou_data",
                    Context.MODE_PRIVATE);
        }
        return sharedPrefs;
    }

    public static String getString(String key) {
        // A missing key reads as "". The other getters return 0 for ints and floats and false for
        // booleans.
        return getPrefs().getString(key, "");
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, value);
        // commit writes to storage before returning, unlike apply.
        editor.commit();
    }

    public static int getInt(String key) {
        return getPrefs().getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static float getFloat(String key) {
        return getPrefs().getFloat(key, 0);
    }

    public static void putFloat(String key, float value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public static boolean getBoolean(String key) {
        return getPrefs().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static HashSet getStringSet(String key) {
        // Returns null when the key was never stored, unlike the other getters.
        return (HashSet) getPrefs().getStringSet(key, null);
    }

    public static void putStringSet(String key, HashSet value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putStringSet(key, value);
        editor.commit();
    }
}

package com.syretec.huadou.util;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Screenshot watcher. Between start() and stop() it observes MediaStore.Images and, when a new
 * image whose path contains "screenshot" (any case) appears, hands its file path to the listeners
 * on the main thread. stop() also drops the listeners, so a finished screen is not called again.
 */
public class ScreenshotWatcher {

    /** Only images added this recently count as new, so edits to old ones are ignored. */
    private static final long MAX_AGE_SECONDS = 10;

    /**
     * One watcher per process, so start() and stop() from any screen act on the same observer.
     */
    private static ScreenshotWatcher instance;

    private final Context context;
    /**
     * The observer runs on this main-thread handler, so onChange and every listener run on the
     * main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ScreenshotListener> listeners = new ArrayList<ScreenshotListener>();
    private ContentObserver observer;
    private String lastPath;

    private ScreenshotWatcher(Context context) {
        // Holds only the application context, so the singleton keeps no activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized ScreenshotWatcher getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenshotWatcher(context);
        }
        return instance;
    }

    public void addListener(ScreenshotListener listener) {
        // A listener added twice is called once. It stays until stop().
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void start() {
        // A second start() keeps the single registered observer, so no change is delivered twice.
        if (observer != null) {
            return;
        }
        observer = new ContentObserver(mainHandler) {
            @Override
            public void onChange(boolean selfChange) {
                checkLatestImage();
            }
        };
        // Descendant notifications are on, so changes to single image rows also reach the
        // observer.
        context.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    public void stop() {
        if (observer != null) {
            context.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
        // Listeners are dropped even when the watcher was never started.
        listeners.clear();
    }

    /** Runs on the main thread (the observer's handler) and reads only the newest image. */
    private void checkLatestImage() {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            long dateAdded = cursor.getLong(1);
            // DATE_ADDED is in seconds. An image added 12 s ago is too old, one added 3 s ago
            // passes.
            long now = System.currentTimeMillis() / 1000;
            // abs also accepts a DATE_ADDED a few seconds ahead of the device clock.
            if (path == null || Math.abs(now - dateAdded) > MAX_AGE_SECONDS) {
                return;
            }
            // One screenshot triggers several change notifications; report it once.
            if (path.equals(lastPath)
                    || !path.toLowerCase(Locale.US).contains("screenshot")) {
                return;
            }
            // lastPath survives stop() and start(), so the same file is not reported again.
            lastPath = path;
            // Iterates over a copy, so a listener may add listeners or call stop() while being
            // notified.
            for (ScreenshotListener listener : new ArrayList<ScreenshotListener>(listeners)) {
                listener.onReceive(path);
            }
        } catch (SecurityException e) {
            // no permission to read images, nothing to report
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public interface ScreenshotListener {
        void onReceive(String path);
    }
}

/*
 * On start, records the instance, the main thread, its id and a Handler made on it, and exposes
 * them through static getters so code without a Context can reach them. It also sets up the shared
 * image loader once. BaseActivity adds itself to the activity list and removes itself from it.
 */
package com.syretec.huadou.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedList;
import java.util.List;

/**
 * The application: keeps the context, the main thread and its handler, and the list of open
 * activities that AppContext walks.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;
    private static Thread mainThread;
    private static long mainThreadId;
    private static Handler mainHandler;
    /**
     * Entries are in the order the screens opened, so BaseActivity.getCurrentActivity takes the
     * last one as the newest.
     */
    private static final List<Activity> activityList = new LinkedList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainThread = Thread.currentThread();
        mainThreadId = android.os.Process.myTid();
        // Made on the thread running onCreate, so anything posted to it runs on the main thread.
        mainHandler = new Handler();
        activityList.clear();
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
    }

    public static Context getInstance() {
        return instance;
    }

    public static Thread getMainThread() {
        return mainThread;
    }

    public static long getMainThreadId() {
        return mainThreadId;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static List<Activity> getActivityList() {
        return activityList;
    }
}

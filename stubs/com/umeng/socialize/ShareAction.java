// Stand-in for UMeng share's ShareAction (com.umeng.socialize), written from this app's calls.
// No share platform exists here: open() reports the first listed platform as not installed.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMImage media;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.displayList = platforms != null ? platforms : new SHARE_MEDIA[0];
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /** On the main thread: onStart, then onError saying the app is not installed. */
    public void open() {
        final UMShareListener target = listener;
        if (target == null || displayList.length == 0) {
            return;
        }
        // UMeng shows a share board to pick from; here the first listed platform always fails.
        final SHARE_MEDIA platform = displayList[0];
        new Handler(Looper.getMainLooper()).post(() -> {
            target.onStart(platform);
            target.onError(platform, new Throwable("the app for " + platform + " is not installed"));
        });
    }
}

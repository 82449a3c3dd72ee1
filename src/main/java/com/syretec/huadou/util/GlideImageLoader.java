package com.syretec.huadou.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads a network image into an ImageView through Glide, using the application context so the
 * request is not tied to any activity's lifecycle.
 */
public class GlideImageLoader {

    public static void loadImage(String url, ImageView imageView) {
        // The load is not cancelled when the calling screen finishes, because Glide ties it to the
        // application context.
        Glide.with(AppContext.getContext()).load(url).into(imageView);
    }
}

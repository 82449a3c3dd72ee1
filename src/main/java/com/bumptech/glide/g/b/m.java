package com.bumptech.glide.g.b;

import android.graphics.drawable.Drawable;

public interface m<R> extends com.bumptech.glide.manager.h {
    /**
     * Sentinel size value, Integer.MIN_VALUE.
     */
    int a_3 = Integer.MIN_VALUE;

    void a(Drawable drawable);

    void a(k sizeCallback);

    void a(com.bumptech.glide.g.c request);

    void a(Exception exception, Drawable drawable);

    void a(R resource, com.bumptech.glide.g.a.c<? super R> animation);

    void b(Drawable drawable);

    com.bumptech.glide.g.c b_();
}

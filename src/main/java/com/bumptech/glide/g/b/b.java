package com.bumptech.glide.g.b;

import android.graphics.drawable.Drawable;

/**
 * Base target that only stores the request and leaves every lifecycle and load callback as a
 * no-op, so subclasses override just what they need.
 */
public abstract class b<Z> implements m<Z> {
    private com.bumptech.glide.g.c b_3;

    @Override
    public void a(com.bumptech.glide.g.c request) {
        this.b_3 = request;
    }

    @Override
    public com.bumptech.glide.g.c b_() {
        return this.b_3;
    }

    @Override
    public void b(Drawable placeholder) {
    }

    @Override
    public void a(Drawable drawable) {
    }

    @Override
    public void a(Exception e, Drawable errorDrawable) {
    }

    @Override
    public void g() {
    }

    @Override
    public void h() {
    }

    @Override
    public void i() {
    }
}

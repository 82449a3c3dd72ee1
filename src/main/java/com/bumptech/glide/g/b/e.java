package com.bumptech.glide.g.b;

import android.widget.ImageView;

public class e extends f<com.bumptech.glide.d.d.c.b> {
    private static final float c = 0.05f;
    private com.bumptech.glide.d.d.c.b e;
    private int d;

    public e(ImageView view) {
        this(view, -1);
    }

    public e(ImageView view, int loopCount) {
        super(view);
        this.d = loopCount;
    }

    @Override
    public void a(com.bumptech.glide.d.d.c.b resource, com.bumptech.glide.g.a.c<? super com.bumptech.glide.d.d.c.b> animation) {
        // Only a resource whose a() returns false is considered for wrapping.
        if (!resource.a()) {
            float viewRatio = ((float) this.b.getWidth()) / ((float) this.b.getHeight());
            float drawableRatio = ((float) resource.getIntrinsicWidth()) / ((float) resource.getIntrinsicHeight());
            // nearly square view and drawable: wrap so the drawable fills the view's width
            if (Math.abs(viewRatio - 1.0f) <= c && Math.abs(drawableRatio - 1.0f) <= c) {
                // Wraps the drawable in l, passing the view's current width.
                resource = new l(resource, this.b.getWidth());
            }
        }
        super.a(resource, animation);
        // Kept so g() and h() can start and stop the same drawable later; before the first load it
        // is null and both do nothing.
        this.e = resource;
        // Loop count from the constructor; the one-argument constructor passes -1.
        resource.a(this.d);
        resource.start();
    }

    @Override
    protected void a(com.bumptech.glide.d.d.c.b drawable) {
        this.b.setImageDrawable(drawable);
    }

    @Override
    public void g() {
        if (this.e != null) {
            this.e.start();
        }
    }

    @Override
    public void h() {
        if (this.e != null) {
            this.e.stop();
        }
    }
}

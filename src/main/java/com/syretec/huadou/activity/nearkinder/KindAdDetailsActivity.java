/*
 * Shows the images from the "imgs" URL list one below another, each in a zoomable subsampling
 * view. initView reads the URL list and initData attaches ImageAdapter, whose item count is the
 * list size. Each bind loads its URL through Glide as a Bitmap into a SimpleTarget stored on the
 * holder, so that the next bind of that holder can clear it.
 */
package com.syretec.huadou.activity.nearkinder;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.syretec.huadou.R;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.base.BaseActivity;

import java.util.ArrayList;

public class KindAdDetailsActivity extends BaseActivity {
    private ArrayList<String> imageUrls;

    @Override
    protected void initView() {
        // The list must be present, since getItemCount calls size on it as soon as the adapter is
        // attached.
        imageUrls = getIntent().getStringArrayListExtra("imgs");
    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_ad_details);
    }

    @Override@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#fff7c317"));
        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView rv = (RecyclerView) findViewById(R.id.rv_ad);
        // A single-span vertical staggered grid lays rows out like a list, each row sized by its
        // own content.
        rv.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        ImageAdapter adapter = new ImageAdapter();
        rv.setAdapter(adapter);
    }


    private class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_iv_ad, parent, false);
            return new ImageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ImageViewHolder imageHolder = (ImageViewHolder) holder;
            // With center-crop as the minimum scale type, fully zoomed out the image still fills
            // the view.
            imageHolder.imageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
            imageHolder.imageView.setMinScale(1.0f);
            // Loaded as a Bitmap and handed to the subsampling view, which takes an ImageSource
            // rather than a Glide target. A reused holder first cancels the load of its earlier
            // position, so that late result cannot replace this row's image. The bitmap stays
            // Glide's (a cached source), so the view does not recycle it when given the next one.
            if (imageHolder.target != null) {
                Glide.clear(imageHolder.target);
            }
            // into() returns the target it was given; keeping it on the holder is what allows the
            // clear above on the next bind.
            imageHolder.target = Glide.with(AppContext.getContext()).load(imageUrls.get(position)).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                    imageHolder.imageView.setImage(ImageSource.cachedBitmap(bitmap));
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                    // Glide may reuse the bitmap once cleared, so the view lets go of it.
                    imageHolder.imageView.recycle();
                }
            });

        }

        @Override
        public int getItemCount() {
            // One row per URL, in the order the Intent supplied them.
            return imageUrls.size();
        }

        class ImageViewHolder extends RecyclerView.ViewHolder {
            SubsamplingScaleImageView imageView;
            /**
             * The last Glide load started for this holder; null until the first bind.
             */
            SimpleTarget<Bitmap> target;

            public ImageViewHolder(View itemView) {
                super(itemView);
                imageView = (SubsamplingScaleImageView) itemView.findViewById(R.id.iv);
            }
        }
    }


}

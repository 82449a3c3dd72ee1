/*
 * Full-screen pager over a list of image paths, opened at a given index; a tap on any page closes
 * the screen.
 */
package com.syretec.huadou.activity.nearkinder;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.syretec.huadou.R;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.base.BaseActivity;

import java.util.ArrayList;

public class ImageLookActivity extends BaseActivity{
    private ViewPager viewPager;
    private PhotoPagerAdapter pagerAdapter;
    private ArrayList<String> photoPaths;
    private int startPosition;
    @Override
    protected void initView() {
        // Expects "photos" as a serialized ArrayList of strings, and "position" as the starting
        // page, which is 0 when absent.
        photoPaths=(ArrayList<String> )getIntent().getExtras().getSerializable("photos");
        startPosition=getIntent().getIntExtra("position",0);
    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_image_look);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this,Color.parseColor("#000000"));
        viewPager=(ViewPager)findViewById(R.id.iv_vp);
        pagerAdapter=new PhotoPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // ViewPager clamps a start index outside the list to the nearest page.
        viewPager.setCurrentItem(startPosition);
    }

    class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photoPaths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every page be rebuilt whenever notifyDataSetChanged is
            // called.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a fresh ImageView that Glide fills, with the image fitted inside the
            // page.
            ImageView imageView=new ImageView(AppContext.getContext());
            Glide.with(AppContext.getContext()).load(photoPaths.get(position)).fitCenter().into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // Returning true consumes long presses, so they don't also fire the click that closes
            // the screen.
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page added in instantiateItem; the object is that same ImageView.
            container.removeView((View)object);
        }
    }
}

/*
 * Shows the photos passed in the intent full-screen in a swipeable pager, starting at the given
 * position. The user ticks photos for selection, up to 9. The check button, the count badge and
 * the OK handler all read the isSelected flags on the shared item list. OK returns the chosen
 * source paths under "photos" with RESULT_OK, or only the shown photo if none are ticked. Cancel
 * just finishes.
 */
package com.syretec.huadou.activity.nearkinder;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syretec.huadou.R;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.bean.ImageItem;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoChooseSeeActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager photoPager;
    private ImageView cancelView, checkView;
    private LinearLayout okLayout;
    private RelativeLayout topBar;
    private LinearLayout bottomBar;
    private TextView countView;
    /**
     * Items from the intent; each item's isSelected flag is the selection state for the whole
     * screen.
     */
    private ArrayList<ImageItem> photos = new ArrayList<>();
    /**
     * Rebuilt from scratch on every OK tap.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Only the starting page; later code reads the pager's current item instead.
     */
    private int currentPosition;
    /**
     * Shared by every page's click listener, so bars hidden on one photo stay hidden after
     * swiping.
     */
    private boolean controlsVisible = true;

    @Override
    protected void initView() {

    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_photo_vp);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#000000"));
        // The caller must pass a list under photos; without it, addAll gets null and fails.
        List<ImageItem> items = (List<ImageItem>) getIntent().getSerializableExtra("photos");
        photos.addAll(items);
        // Must be a valid index into photos, since it sets both the first check icon and the
        // pager's start page.
        currentPosition = getIntent().getIntExtra("position", 0);
        topBar = (RelativeLayout) findViewById(R.id.rl_top);
        bottomBar = (LinearLayout) findViewById(R.id.ll_bottom);
        photoPager = (ViewPager) findViewById(R.id.vp);
        cancelView = (ImageView) findViewById(R.id.cancel);
        checkView = (ImageView) findViewById(R.id.cb);
        okLayout = (LinearLayout) findViewById(R.id.ll_ok);
        countView = (TextView) findViewById(R.id.img_count);
        // Items already selected in the passed list are counted, so the badge can show a number
        // before any tap.
        if (countSelected() == 0) {
            countView.setVisibility(View.GONE);
        } else {
            countView.setVisibility(View.VISIBLE);
            countView.setText("" + countSelected());
        }
        if (photos.get(currentPosition).isSelected) {
            checkView.setImageResource(R.drawable.check);
        } else {
            checkView.setImageResource(R.drawable.no_check);
        }
        cancelView.setOnClickListener(this);
        okLayout.setOnClickListener(this);
        photoPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView view = new ImageView(AppContext.getContext());
                // Each page loads its image from its item's local file path.
                Glide.with(AppContext.getContext())
                        .load(new File(photos.get(position).sourcePath))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .centerCrop()
                        .fitCenter()
                        .into(view);
                // 点击图片切换顶部和底部栏的显示
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (controlsVisible) {
                            controlsVisible = false;
                            topBar.setVisibility(View.GONE);
                            bottomBar.setVisibility(View.GONE);
                        } else {
                            controlsVisible = true;
                            topBar.setVisibility(View.VISIBLE);
                            bottomBar.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // Pages are added on demand and removed in destroyItem, and isViewFromObject
                // relies on the returned key being the view itself.
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        photoPager.setCurrentItem(currentPosition);
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selecting is refused once 9 items are selected, while unselecting is always
                // allowed. For example, with 9 selected, tapping an unselected photo only shows
                // the limit toast and the count stays 9.
                if (!photos.get(photoPager.getCurrentItem()).isSelected) {
                    if (countSelected() >= 9) {
                        ToastUtil.showToast("你最多只能选择9张照片");
                    } else {
                        photos.get(photoPager.getCurrentItem()).isSelected = true;
                        checkView.setImageResource(R.drawable.check);
                    }
                } else {
                    photos.get(photoPager.getCurrentItem()).isSelected = false;
                    checkView.setImageResource(R.drawable.no_check);
                }
                // The badge is hidden at zero; otherwise it shows the total across all pages, not
                // just the shown one.
                if (countSelected() == 0) {
                    countView.setVisibility(View.GONE);
                } else {
                    countView.setVisibility(View.VISIBLE);
                    countView.setText("" + countSelected());
                }
            }
        });
        photoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // One check icon is shared by all pages, so it is reset to match each newly shown
                // item.
                if (photos.get(position).isSelected) {
                    checkView.setImageResource(R.drawable.check);
                } else {
                    checkView.setImageResource(R.drawable.no_check);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Counts by scanning every item on each call instead of keeping a running total; it is called
     * again after every change.
     */
    private int countSelected() {
        int count = 0;
        for (int j = 0; j < photos.size(); j++) {
            if (photos.get(j).isSelected) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_ok:
                selectedPaths.clear();
                // 未选中任何图片时返回当前打开的那张
                if (countSelected() == 0) {
                    selectedPaths.add(photos.get(photoPager.getCurrentItem()).sourcePath);
                } else {
                    // Paths come back in list order, not in the order they were ticked.
                    for (int i = 0; i < photos.size(); i++) {
                        if (photos.get(i).isSelected) {
                            selectedPaths.add(photos.get(i).sourcePath);
                        }
                    }
                }
                // The launching intent is reused as the result, so the caller also gets back the
                // extras it sent, with photos overwritten by the chosen paths.
                Intent intent = getIntent();
                intent.putStringArrayListExtra("photos", selectedPaths);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.cancel:
                // Finishing without setResult leaves the result as RESULT_CANCELED.
                finish();
                break;

        }
    }
}

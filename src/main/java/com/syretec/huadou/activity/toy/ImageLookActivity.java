/*
 * Shows a full-screen, swipeable list of images whose paths come from the intent's "photos" extra,
 * starting at the "position" extra. The "seleteType" extra picks one of two modes. In select mode
 * an overlay shows a counter and return and delete buttons; a tap on an image toggles the overlay,
 * scrolling hides it, and delete removes the current path from the shared list. In view mode a tap
 * closes the screen, and a long press offers to save the image to external storage. The return
 * button, the back key and deleting the last image all send the current list back through
 * finishWithResult.
 */
package com.syretec.huadou.activity.toy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.syretec.huadou.R;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.view.ActionSheetDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 图片预览界面
 */
public class ImageLookActivity extends BaseActivity {

    ViewPager viewPager;
    RelativeLayout rootLayout;
    TextView returnButton;
    TextView numberText;
    ImageView deleteButton;
    /**
     * Shared by the adapter and the delete action; deletions change this list in place, and it is
     * what goes back to the caller.
     */
    private ArrayList<String> photoPaths;
    private boolean selectMode;
    private PhotoPagerAdapter pagerAdapter;
    /**
     * Starts as the page to open first; a delete later reuses it for the index being removed.
     */
    private int position = 0;
    /**
     * Tracks whether the select-mode overlay is visible, so each tap can flip it.
     */
    private boolean currentState = false;

    @Override
    protected void initView() {

    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_img_look);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#000000"));
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_all);
        returnButton = (TextView) findViewById(R.id.tv_return);
        numberText = (TextView) findViewById(R.id.tv_number);
        deleteButton = (ImageView) findViewById(R.id.iv_delete);

        // The caller must put an ArrayList of String under "photos"; the cast is unchecked.
        photoPaths = (ArrayList<String>) getIntent().getExtras().getSerializable("photos");
        position = getIntent().getIntExtra("position", 0);
        selectMode = getIntent().getBooleanExtra("seleteType", false);
        if (selectMode) {
            rootLayout.setVisibility(View.VISIBLE);
            // The counter is 1-based: starting index 0 with four photos shows "1/4".
            numberText.setText(position + 1 + "/" + photoPaths.size());
            // Flips to true to match the overlay that was just made visible.
            currentState = !currentState;
        } else {
            rootLayout.setVisibility(View.GONE);
        }
        initPager();

        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ActionSheetDialog(ImageLookActivity.this).builder().setCancelable(false).setCanceledOnTouchOutside(false)
                        .addSheetItem("",
                                ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // Read when the item is clicked, because the user may have
                                        // swiped since the page opened.
                                        position = viewPager.getCurrentItem();
                                        photoPaths.remove(position);
                                        // When the last photo is removed, the screen closes and
                                        // returns the empty list.
                                        if (photoPaths.size() == 0) {
                                            finishWithResult();
                                        } else {
                                            // getItemPosition returns POSITION_NONE, so this
                                            // rebuilds every page and the removed image
                                            // disappears.
                                            pagerAdapter.notifyDataSetChanged();
                                            // Reads the index after the rebuild, because the pager
                                            // may clamp it; deleting index 2 of 3 leaves index 1,
                                            // which shows "2/2".
                                            numberText.setText(viewPager.getCurrentItem() + 1 + "/" + photoPaths.size());
                                        }
                                    }
                                }).show();
            }
        });
    }

    private void finishWithResult() {
        // Reuses the launching intent as the result, so its original extras go back along with the
        // updated list.
        Intent data = getIntent();
        data.putStringArrayListExtra("photos", photoPaths);
        data.putExtra("selectType", true);
        setResult(RESULT_OK, data);
        finish();
    }

    private void initPager() {
        pagerAdapter = new PhotoPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Must come after setAdapter, or there are no pages to move to.
        viewPager.setCurrentItem(position);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any drag hides the overlay and resets the state, so the next tap shows it again.
                if (selectMode) {
                    rootLayout.setVisibility(View.GONE);
                    currentState = false;
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (selectMode)
                    numberText.setText(position + 1 + "/" + photoPaths.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (selectMode) {
                    rootLayout.setVisibility(View.GONE);
                    currentState = false;
                }
            }
        });
    }

    /**
     * 保存图片到SD卡并通知媒体库扫描
     */
    private void saveImage(String uri) {
        Glide.with(this)
                .load(uri)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                        // The file name is the current time in milliseconds, placed in the root of
                        // external storage, for example "<millis>.png".
                        String filename = Environment.getExternalStorageDirectory() + "/" + System.currentTimeMillis() + ".png";
                        File f = new File(filename);
                        // A failed createNewFile is only logged; opening the stream below is still
                        // attempted.
                        if (!f.exists()) {
                            try {
                                f.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        FileOutputStream fOut = null;
                        try {
                            fOut = new FileOutputStream(f);
                            // PNG is lossless, so the quality argument of 100 has no effect on the
                            // output.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);

                            // Posts the toast through runOnUiThread, so it reaches the UI thread.
                            ImageLookActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast("你保存的样子最美");
                                }
                            });
                            // Asks the media scanner to index the new file so gallery apps can see
                            // it.
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            Uri uri = Uri.fromFile(f);
                            intent.setData(uri);
                            sendBroadcast(intent);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // Closes the stream on every path, including after a write error.
                            if (fOut != null) {
                                try {
                                    fOut.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back returns the list in both modes, while a tap in view mode calls finish without
        // setting a result.
        finishWithResult();
    }

    /**
     * Reads photoPaths live, so the page count follows deletions.
     */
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
            // Marks every page as changed, so notifyDataSetChanged rebuilds them all after a
            // delete.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView photoView = new ImageView(AppContext.getContext());
            // Glide is given the application context, so these loads follow the application's
            // lifecycle and not this activity's.
            Glide.with(AppContext.getContext()).load(photoPaths.get(position)).fitCenter().into(photoView);
            // View mode: a tap closes the screen, and a long press opens the save sheet.
            if (!selectMode) {
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                photoView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        new ActionSheetDialog(ImageLookActivity.this).builder().setCancelable(false).setCanceledOnTouchOutside(false)
                                .addSheetItem("",
                                        ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                                            @Override
                                            public void onClick(int which) {
                                                // Uses the page index captured when this page was
                                                // built.
                                                saveImage(photoPaths.get(position));
                                            }
                                        }).show();
                        return true;
                    }
                });
            } else {
                // Select mode: each tap shows or hides the overlay, and currentState records which
                // one applies.
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rootLayout.setVisibility(currentState ? View.GONE : View.VISIBLE);
                        currentState = !currentState;
                    }
                });
            }
            // The ImageView serves as both the page and its key, which is why isViewFromObject
            // compares them by identity.
            container.addView(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added and returned.
            container.removeView((View) object);
        }
    }
}

/*
 * Shows the K12 personal page: a circle-cropped header image above two tabs that switch between
 * CollectFragment and BusinessFragment inside one frame. The child fragments are created lazily on
 * first selection and then toggled with hide/show, so each keeps its state while hidden. They are
 * looked up by tag when the view is created, so fragments restored after recreation are reused
 * rather than added twice. Tab styling and fragment switching are separate calls, and each click
 * listener runs both.
 */
package com.syretec.huadou.fragment.k12;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syretec.huadou.R;
import com.syretec.huadou.fragment.k12_me.BusinessFragment;
import com.syretec.huadou.fragment.k12_me.CollectFragment;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.CircleCrop;

public class K12MeFragment extends Fragment {

    private ImageView headerImage;
    private View rootView;
    private LinearLayout collectTab;
    private LinearLayout businessTab;
    private TextView collectText;
    private TextView businessText;
    private ImageView collectImage;
    private ImageView businessImage;
    private FrameLayout frameLayout;
    private CollectFragment  collectFragment;
    private BusinessFragment businessFragment;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView =inflater.inflate(R.layout.fragment_k12_me, null);
        headerImage = (ImageView)rootView.findViewById(R.id.clv_header_image);
        // Fragments restored by the child manager after recreation are picked up by the same tags
        // used when adding. A later show therefore reuses them instead of adding duplicates.
        collectFragment = (CollectFragment) getChildFragmentManager().findFragmentByTag("collect");
        businessFragment = (BusinessFragment) getChildFragmentManager().findFragmentByTag("business");
        initViews();
        // The bundled drawable is cut to a circle by CircleCrop and appears without a fade.
        Glide.with(AppContext.getContext())
                .load(R.drawable.image_task_logo_pxb)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .fitCenter()
                .bitmapTransform(new Transformation[]{new CircleCrop(AppContext.getContext())})
                .crossFade(0)
                .into(headerImage);
        return rootView;
    }

    private void initViews() {
        frameLayout = (FrameLayout) rootView.findViewById(R.id.main_frame_layout);
        collectTab = (LinearLayout) rootView.findViewById(R.id.ll_1);
        businessTab = (LinearLayout) rootView.findViewById(R.id.ll_2);
        collectText = (TextView) rootView.findViewById(R.id.tv_1);
        businessText = (TextView) rootView.findViewById(R.id.tv_2);
        collectImage = (ImageView) rootView.findViewById(R.id.iv_1);
        businessImage = (ImageView) rootView.findViewById(R.id.iv_2);
        // The collect tab is styled as selected before its fragment is shown, because it is the
        // default.
        updateTabs(1);

        collectTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTabs(1);
                showCollectTab();
            }
        });

        businessTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateTabs(2);
                showBusinessTab();
            }
        });

        showCollectTab();
    }

    private void showBusinessTab() {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // The tag matches the lookup in onCreateView. The fragment is added once and later only
        // shown.
        if (businessFragment == null) {
            businessFragment = new BusinessFragment();
            transaction.add(R.id.main_frame_layout, businessFragment, "business");
        }
        // Hiding runs after a possible add, so a newly added fragment is hidden too, then shown by
        // the next call. Only the chosen fragment stays visible.
        hideFragments(transaction);
        transaction.show(businessFragment);
        transaction.commit();
    }

    private void showCollectTab() {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (collectFragment == null) {
            collectFragment = new CollectFragment();
            transaction.add(R.id.main_frame_layout, collectFragment, "collect");
        }
        hideFragments(transaction);
        transaction.show(collectFragment);
        transaction.commit();
    }

    /**
     * Either fragment may still be null if its tab was never opened, so each is checked before
     * hiding.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (collectFragment != null) {
            transaction.hide(collectFragment);
        }
        if (businessFragment != null) {
            transaction.hide(businessFragment);
        }
    }

    /**
     * Tab 1 selects collect and tab 2 selects business by swapping the two tabs' background
     * colors, text colors and icons. Any other value leaves the styling unchanged.
     */
    private void updateTabs(int tab) {
        if (tab==1) {
            collectTab.setBackgroundColor(Color.parseColor("#f8f8f8"));
            businessTab.setBackgroundColor(Color.parseColor("#F07E96"));
            collectText.setTextColor(Color.parseColor("#F07E96"));
            businessText.setTextColor(Color.parseColor("#ffffff"));
            collectImage.setImageResource(R.drawable.xqb_icon_collection_active);
            businessImage.setImageResource(R.drawable.xqb_icon_business_unselected);
        } else if (tab ==2) {
            collectTab.setBackgroundColor(Color.parseColor("#F07E96"));
            businessTab.setBackgroundColor(Color.parseColor("#f8f8f8"));
            collectText.setTextColor(Color.parseColor("#ffffff"));
            businessText.setTextColor(Color.parseColor("#F07E96"));
            collectImage.setImageResource(R.drawable.xqb_icon_collection_unselected);
            businessImage.setImageResource(R.drawable.xqb_icon_business_active);
        }
    }

}

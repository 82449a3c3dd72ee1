/*
 * Hosts the tutoring section as two tab pages, home and "me", after signing in to the tutor
 * service with the main app's session. initData starts login and loadLeaves at the same time.
 * login stores the tutor userID and token in TutorSession and only then builds the pager, so the
 * fragments see the new credentials. loadLeaves is skipped when the intent extra isTurorOK is
 * true; otherwise it asks the coin service for a leaves reward and shows the result in a dialog.
 * onResume refreshes the "me" fragment, which may not exist yet.
 */
package com.syretec.huadou.activity.tutor;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.adapter.MainAdapter;
import com.syretec.huadou.util.UserSession;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.util.TutorSession;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.bean.KindGetleavesBean;
import com.syretec.huadou.bean.KindLoginBean;
import com.syretec.huadou.fragment.tutor.TutorMainFragment;
import com.syretec.huadou.fragment.tutor.TutorMeFragment;
import com.syretec.huadou.view.NoScrollerViewPager;
import com.syretec.huadou.view.TabLayoutView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 家教总界面Activity
 */
public class FamilyTutorActivity extends BaseActivity {
    private ViewPager viewPager;
    private TabLayoutView tabLayout;
    private FrameLayout loadingView;//加载中
    private ArrayList<Fragment> fragments;
    private MainAdapter pagerAdapter;
    /**
     * Kept so onResume can ask this page to reload its data.
     */
    private TutorMeFragment meFragment;

    //TabLayout标签标题
    private String[] tabTitles = {"", ""};

    //TabLayout标签图标
    private int[] tabIcons = {R.drawable.tutor_tab_home, R.drawable.tutor_tab_me};

    /**
     * Called only from a successful login. The fragment order here must match the order of
     * tabTitles and tabIcons, since a tab index is used directly as a page index.
     */
    private void setupViewPager() {
        fragments = new ArrayList<Fragment>();
        fragments.add(new TutorMainFragment());//首页
        meFragment = new TutorMeFragment();
        fragments.add(meFragment);//我的
        pagerAdapter = new MainAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the page count, two, so both fragments stay alive and switching tabs
        // does not recreate them.
        viewPager.setOffscreenPageLimit(fragments.size());
        //设置TabLayout标签的文字和图片
        tabLayout.setData(tabTitles, tabIcons, 0);
        tabLayout.setItemSize(25, 25);
        tabLayout.setTextStyle(12, R.color.gray, R.color.base_tutor);
        tabLayout.buildTabs();
        tabLayout.setOnItemOnclickListener(new TabLayoutView.ItemClickListener() {
            @Override
            public void onItemClick(int item) {
                // Passing false switches pages without the smooth-scroll animation.
                viewPager.setCurrentItem(item, false);
            }
        });
        //viewpager自身滑动监听
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight in step when the page changes by any route other than a
                // tab tap.
                viewPager.setCurrentItem(position, false);
                //修改TabLayout标签样式
                tabLayout.setSelectStyle(position);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume, login has not answered yet, so meFragment is still null. The
        // resulting exception is swallowed here.
        try {
            meFragment.refreshData();
        } catch (Exception e) {
        }
    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_tutor);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#01AEF0"));
        loadingView = (FrameLayout) findViewById(R.id.fl_loading);
        // Only the login callbacks hide this overlay; loadLeaves never touches it.
        AppContext.setViewVisible(loadingView, true);
        viewPager = (NoScrollerViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayoutView) findViewById(R.id.tabview);
        login();
        loadLeaves();
    }

    /**
     * 登录获取userId和token
     */
    private void login() {
        // Uses the main app's UserSession credentials and phone number to obtain separate
        // tutor-service credentials.
        OkGo.<String>post(ApiConfig.COIN_BASE_URL + "/2/xddCoin/xqbLogin")
                .headers("userID", UserSession.getUserId())
                .headers("token", UserSession.getToken())
                .tag(this)
                .params("telephone", UserSession.getPhoneNumber())
                .params("userType", "")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.d("" + response.code());
                        try {
                            KindLoginBean bean = JsonUtils.fromJson(s, KindLoginBean.class);
                            if (bean.flag.equals("success")) {
                                // The credentials are stored before setupViewPager, so the
                                // fragments' requests carry them. If the flag is not "success",
                                // the server message is shown and the pager stays unbuilt.
                                TutorSession.setTutorUserId(bean.userID);
                                TutorSession.setTutorToken(bean.token);
                                setupViewPager();
                            } else {
                                ToastUtil.showToast(bean.message);
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast("");
                        }
                        AppContext.setViewVisible(loadingView, false);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        ToastUtil.showToast("");
                        AppContext.setViewVisible(loadingView, false);
                    }
                });
    }

    /**
     * 获取奖励
     */
    private void loadLeaves() {
        // The extra defaults to false, so the reward request is sent whenever the caller does not
        // pass it.
        boolean tutorDone = getIntent().getBooleanExtra("isTurorOK", false);
        LogUtils.d("" + tutorDone);
        if (!tutorDone) {
            OkGo.<String>post(ApiConfig.COIN_BASE_URL + "/2/xddCoin/postLeaves")
                    .headers("userID", UserSession.getUserId())
                    .headers("token", UserSession.getToken())
                    .tag(this)
                    .params("leavesType", "")
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            LogUtils.d("" + s);
                            try {
                                KindGetleavesBean bean = JsonUtils.fromJson(s, KindGetleavesBean.class);
                                // A non-success flag and a parse failure are both ignored
                                // silently. Only a network error produces feedback.
                                if (bean.flag.equals("success")) {
                                    showLeavesDialog(bean.info.name, "" + bean.info.leaves);
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            AppContext.showNetworkError();
                        }
                    });
        }
    }

    /**
     * Builds a non-cancelable dialog, so only the close icon dismisses it. The name and leaves
     * count fill its two text views. Any exception while inflating or showing it is swallowed, and
     * the screen simply goes without the dialog.
     */
    public void showLeavesDialog(final String title, final String leaves) {
        try {
            final View view = View.inflate(AppContext.getContext(), R.layout.dialog_get_leaveas, null);
            final AlertDialog dialog = new AlertDialog.Builder(this, R.style.transparentDialog).create();
            dialog.setCancelable(false);
            // Insets the dialog content by 30dp, converted to pixels, on the left and right, with
            // no top or bottom spacing.
            dialog.setView(view, AppContext.dpToPx(30), 0, AppContext.dpToPx(30), 0);
            TextView scoreView = (TextView) view.findViewById(R.id.tv_leaves_count);
            TextView titleView = (TextView) view.findViewById(R.id.tv_name);
            ImageView cancelView = (ImageView) view.findViewById(R.id.iv_cancel);
            // The count comes first, then the name, then the success text. Leaves "5" with name
            // "X" gives "5X奖励领取成功".
            scoreView.setText(leaves + "" + title + "奖励领取成功");
            titleView.setText(title + "");
            cancelView.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
        }
    }
}

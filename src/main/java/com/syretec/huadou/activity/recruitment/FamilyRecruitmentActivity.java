/*
 * Hosts the recruitment section: a two-page pager with a matching tab bar, reachable only after a
 * login request exchanges the main app session for recruitment credentials. initData wires the
 * tabs and the pager to each other, shows the spinner, then starts the login and the reward
 * request together. A successful login stores the returned userID and token in RecruitSession,
 * which the resume requests later send as headers, and only then creates the pages. The reward
 * request is sent unless the launching intent says recruitment is already done, and a dialog is
 * shown when it succeeds.
 */
package com.syretec.huadou.activity.recruitment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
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
import com.syretec.huadou.util.RecruitSession;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.bean.KindGetleavesBean;
import com.syretec.huadou.bean.KindLoginBean;
import com.syretec.huadou.fragment.recruitment.ReMainFragment;
import com.syretec.huadou.fragment.recruitment.RecruitmentMeFragment;
import com.syretec.huadou.view.TabLayoutView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class FamilyRecruitmentActivity extends BaseActivity {
    private ViewPager viewPager;
    private TabLayoutView tabLayout;
    private ArrayList<Fragment> fragments;
    /**
     * Titles and icons are parallel arrays. Position i labels the page at fragments index i.
     */
    private String[] tabTitles = new String[]{
            "",
            ""
    };
    private int[] tabIcons = new int[]{R.drawable.recruit_tab_home, R.drawable.recruit_tab_me};
    private MainAdapter pagerAdapter;
    private FrameLayout loadingLayout;

    private void setupPager() {
        // Runs only after a successful login, so the pages are created once RecruitSession holds
        // the new credentials. If the login fails, the pager never gets an adapter.
        fragments = new ArrayList<>();
        fragments.add(new ReMainFragment());
        fragments.add(new RecruitmentMeFragment());
        pagerAdapter = new MainAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // With two pages, a limit of 2 keeps both alive, so switching tabs does not rebuild either
        // fragment.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_recruit);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#85DDDE"));
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayoutView) findViewById(R.id.tabview);
        loadingLayout = (FrameLayout) findViewById(R.id.fl_loading);
        // Shown until the login request answers, whatever the outcome.
        AppContext.setViewVisible(loadingLayout, true);
        tabLayout.setData(tabTitles, tabIcons, 0);
        tabLayout.setItemSize(25, 25);
        tabLayout.setTextStyle(12, R.color.gray, R.color.base_recruitment);
        tabLayout.buildTabs();
        tabLayout.setOnItemOnclickListener(new TabLayoutView.ItemClickListener() {
            @Override
            public void onItemClick(int index) {
                // Passing false jumps to the page without the swipe animation.
                viewPager.setCurrentItem(index, false);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                viewPager.setCurrentItem(position, false);
                // Keeps the tab highlight in step when the user swipes instead of tapping a tab.
                tabLayout.setSelectStyle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The two requests do not wait on each other; only the login decides whether the pages
        // appear.
        login();
        fetchLeaves();
    }

    private void login() {
        // This request sends the main app credentials from UserSession, and the reply carries the
        // separate recruitment ones.
        OkGo.post(ApiConfig.COIN_BASE_URL + "/2/xddCoin/zsbLogin")
                .headers("userID", UserSession.getUserId())
                .headers("token", UserSession.getToken())
                .tag(this)
                .params("telephone", UserSession.getPhoneNumber())
                .params("userType", RecruitSession.getType())
                .params("projectType", "")
                .execute(new StringCallback() {
                    public void onSuccess(String s, Call call, Response response) {
                        handleResponse(s, call, response);
                    }

                    public void handleResponse(String success, Call call, Response response) {
                        try {
                            KindLoginBean bean = JsonUtils.fromJson(success, KindLoginBean.class);
                            // When the flag is not "success", the server's message is shown and
                            // the pager stays empty.
                            if (bean.flag.equals("success")) {
                                RecruitSession.setUserId(bean.userID);
                                RecruitSession.setToken(bean.token);
                                setupPager();
                            } else ToastUtil.showToast(bean.message);
                        } catch (Exception e) {
                            ToastUtil.showToast("");
                        }
                        AppContext.setViewVisible(loadingLayout, false);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        ToastUtil.showToast("");
                        AppContext.setViewVisible(loadingLayout, false);
                    }
                });
    }

    private void fetchLeaves() {
        // Defaults to false, so the reward request is sent unless the caller passes true.
        boolean recruitDone = getIntent().getBooleanExtra("isRecruitmentOK", false);
        if (!recruitDone)
            OkGo.post(ApiConfig.COIN_BASE_URL + "/2/xddCoin/postLeaves")
                    .headers("userID", UserSession.getUserId())
                    .headers("token", UserSession.getToken())
                    .tag(this)
                    .params("leavesType", "")
                    .execute(new StringCallback() {
                        public void onSuccess(String s, Call call, Response response) {
                            handleResponse(s, call, response);
                        }

                        public void handleResponse(String success, Call call, Response response) {
                            LogUtils.d("" + success);
                            // A parse failure, a non-success flag or a network error shows nothing
                            // to the user.
                            try {
                                KindGetleavesBean bean = JsonUtils.fromJson(success, KindGetleavesBean.class);
                                if (bean.flag.equals("success")) {
                                    showRewardDialog(bean.info.name, bean.info.leaves + "");
                                }
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {

                        }
                    });
    }


    /**
     * Builds a non-cancelable dialog with 30 dp of horizontal spacing on each side, so the cancel
     * icon is the only way to close it. Any exception while building or showing the dialog is
     * swallowed, and then no dialog appears.
     */
    public void showRewardDialog(String name, String leavesCount) {
        try {
            final View dialogView = View.inflate(AppContext.getContext(), R.layout.dialog_get_leaveas, null);
            final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.transparentDialog).create();
            alertDialog.setCancelable(false);
            alertDialog.setView(dialogView, AppContext.dpToPx(30), 0, AppContext.dpToPx(30), 0);
            TextView leavesText = (TextView) dialogView.findViewById(R.id.tv_leaves_count);
            TextView nameText = (TextView) dialogView.findViewById(R.id.tv_name);
            ImageView cancel = (ImageView) dialogView.findViewById(R.id.iv_cancel);
            // The leaves count comes first, then the name, then a fixed suffix.
            leavesText.setText(leavesCount + "" + name + "\u5956\u52b1\u9886\u53d6\u6210\u529f");
            nameText.setText(name + "");
            cancel.setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            alertDialog.show();
        } catch (Exception e) {
        }
    }
}

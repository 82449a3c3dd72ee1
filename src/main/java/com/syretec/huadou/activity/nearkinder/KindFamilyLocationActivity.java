/*
 * Enters the nearby-kindergarten section by logging in to the zsb project with the main app's
 * UserSession phone number and credentials and the chosen userType. On success the returned userID
 * and token, plus userType, are stored in NearKinderSession, whose values the other screens here
 * send as headers. The screen then requests a leaves reward, builds a two-page pager
 * (LocationFragment, NearMeFragment) and wires its two tabs. The pager and tabs are only built
 * after a successful login, so after a failure the screen stays without them.
 */
package com.syretec.huadou.activity.nearkinder;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.adapter.MainAdapter;
import com.syretec.huadou.util.UserSession;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.NearKinderSession;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.bean.KindGetleavesBean;
import com.syretec.huadou.bean.KindLoginBean;
import com.syretec.huadou.fragment.nearkinder.LocationFragment;
import com.syretec.huadou.fragment.nearkinder.NearMeFragment;
import com.syretec.huadou.view.MainViewPager;
import com.syretec.huadou.view.TextViewPlus;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class KindFamilyLocationActivity extends BaseActivity {

    private ViewPager viewPager;
    private MainAdapter pagerAdapter;
    private RelativeLayout mainTab, myTab;
    private ImageView mainIcon, myIcon;
    private TextViewPlus mainText, myText;
    private FrameLayout loadingLayout;
    /**
     * Identity from KindChooseIdentityActivity ("mom" or "master"); it is sent with the login and
     * saved as the session type.
     */
    private String userType;

    @Override
    protected void initView() {
        userType = getIntent().getStringExtra("userType");
        // Clears the NearKinderSession active type each time this screen is created.
        NearKinderSession.setActiveType("");
    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_family_location);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#fff7c317"));
        loadingLayout = (FrameLayout) findViewById(R.id.fl_loading);
        AppContext.setViewVisible(loadingLayout, true);
        loginZsb();
    }

    private void loginZsb() {
        // Uses UserSession rather than NearKinderSession for the headers, because the
        // NearKinderSession credentials are only filled in by this call's reply.
        OkGo.<String>post(ApiConfig.COIN_BASE_URL + "/2/xddCoin/zsbLogin")
                .headers("userID", UserSession.getUserId())
                .headers("token", UserSession.getToken())
                .tag(this)
                .params("telephone", UserSession.getPhoneNumber())
                .params("projectType", "zsb")
                .params("userType", userType)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleLoginResponse(s, call, response);
                    }

                    public void handleLoginResponse(String s, Call call, Response response) {
                        LogUtils.d("kind---" + response.code());
                        try {
                            KindLoginBean bean = JsonUtils.fromJson(s, KindLoginBean.class);
                            // Session values are stored before requestLeaves and setupPager run,
                            // so the fragments are created after the new credentials are in place.
                            // The loader is hidden afterwards whatever the result.
                            if (bean.flag.equals("success")) {
                                NearKinderSession.setUserId(bean.userID);
                                NearKinderSession.setToken(bean.token);
                                NearKinderSession.setType(userType);
                                requestLeaves();
                                // setupPager must come before initTabs: selectTab(0) inside
                                // initTabs calls viewPager.setCurrentItem, which would fail on a
                                // null viewPager.
                                setupPager();
                                initTabs();
                            } else {
                                // Shows the server's message, and the pager is never built.
                                ToastUtil.showToast(bean.message);
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast("数据异常");
                        }
                        AppContext.setViewVisible(loadingLayout, false);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        ToastUtil.showToast("网络异常");
                        AppContext.setViewVisible(loadingLayout, false);
                    }
                });
    }

    private void setupPager() {
        viewPager = (MainViewPager) findViewById(R.id.vp_near_location);
        ArrayList<Fragment> list = new ArrayList<>();
        list.add(new LocationFragment());
        list.add(new NearMeFragment());
        pagerAdapter = new MainAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 covers both pages, so neither page's fragment is torn down when switching
        // tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);
    }

    private void initTabs() {
        mainTab = (RelativeLayout) findViewById(R.id.rl_main);
        myTab = (RelativeLayout) findViewById(R.id.rl_my);
        mainIcon = (ImageView) findViewById(R.id.iv_main);
        myIcon = (ImageView) findViewById(R.id.iv_my);
        mainText = (TextViewPlus) findViewById(R.id.tv_main);
        myText = (TextViewPlus) findViewById(R.id.tv_my);

        selectTab(0);
        mainTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });
        myTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });
    }

    /**
     * Switches the page without animation and enables the selected tab's icon and text while
     * disabling the other's, which marks which tab is active. Indexes other than 0 and 1 change
     * nothing.
     */
    private void selectTab(int currentIndex) {
        switch (currentIndex) {
            case 0:
                viewPager.setCurrentItem(0, false);
                mainIcon.setEnabled(true);
                mainText.setEnabled(true);
                myIcon.setEnabled(false);
                myText.setEnabled(false);
                break;
            case 1:
                viewPager.setCurrentItem(1, false);
                mainIcon.setEnabled(false);
                mainText.setEnabled(false);
                myIcon.setEnabled(true);
                myText.setEnabled(true);
                break;

        }
    }

    private void requestLeaves() {
        // Only asks for the reward when isKindOK is false or absent. Failures and unreadable
        // replies are ignored without any message.
        if (!getIntent().getBooleanExtra("isKindOK", false)) {
            OkGo.<String>post(ApiConfig.COIN_BASE_URL + "/2/xddCoin/postLeaves")
                    .headers("userID", UserSession.getUserId())
                    .headers("token", UserSession.getToken())
                    .tag(this)
                    .params("leavesType", "zsb")
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            handleLeavesResponse(s, call, response);
                        }

                        public void handleLeavesResponse(String s, Call call, Response response) {
                            LogUtils.d("postLeaves----" + s);
                            try {
                                KindGetleavesBean bean = JsonUtils.fromJson(s, KindGetleavesBean.class);
                                if (bean.flag.equals("success")) {
                                    // leaves is turned into a string by appending an empty string
                                    // before it is handed to the dialog.
                                    showLeavesDialog(bean.info.name, bean.info.leaves + "");
                                }
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {

                        }
                    });
        }
    }

    /**
     * Builds a non-cancelable reward dialog with 30dp side padding that only the close icon
     * dismisses. For example, moneyName "Bonus" and leavesNum "10" give the count text
     * "10叶子Bonus奖励领取成功" and the title "Bonus奖励". Any exception while building it is swallowed, and
     * no dialog is shown.
     */
    public void showLeavesDialog(String moneyName, String leavesNum) {
        try {
            View view = View.inflate(AppContext.getContext(), R.layout.dialog_get_leaveas, null);
            final AlertDialog dialog = new AlertDialog.Builder(this, R.style.transparentDialog).create();
            dialog.setCancelable(false);
            dialog.setView(view, AppContext.dpToPx(30), 0, AppContext.dpToPx(30), 0);
            TextView leavesCountText = (TextView) view.findViewById(R.id.tv_leaves_count);
            TextView leavesNameText = (TextView) view.findViewById(R.id.tv_name);
            ImageView closeIcon = (ImageView) view.findViewById(R.id.iv_cancel);
            leavesCountText.setText(leavesNum + "叶子" + moneyName + "奖励领取成功");
            leavesNameText.setText(moneyName + "奖励");
            closeIcon.setOnClickListener(new View.OnClickListener() {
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

/*
 * Builds a two-tab screen, but only after a login request to the coin service succeeds. initData
 * shows a loading overlay and calls requestXqbLogin, which posts the app user's id, token and
 * phone number. On a success flag it stores the returned userID and token in K12Session, then
 * calls setupViewPager, bindTabs and requestLeaves in that order. The pager and tab view fields
 * are assigned only on that success path, so switchTab cannot be used before setupViewPager and
 * bindTabs have run. requestLeaves may send a second request, and its success opens a reward
 * dialog that the back key cannot close.
 */
package com.syretec.huadou.activity.k12;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.adapter.MainAdapter;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.bean.KindGetleavesBean;
import com.syretec.huadou.bean.KindLoginBean;
import com.syretec.huadou.fragment.k12.K12Fragment;
import com.syretec.huadou.fragment.k12.K12MeFragment;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.K12Session;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.UserSession;
import com.syretec.huadou.view.MainViewPager;
import com.syretec.huadou.view.TextViewPlus;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class K12MainActivity extends BaseActivity {


    /**
     * Overlay shown from initData until the login request finishes, whichever callback runs.
     */
    private FrameLayout loadingView;
    private MainViewPager viewPager;
    private RelativeLayout mainTab, myTab;
    private ImageView mainIcon, myIcon;
    private TextViewPlus mainText, myText;
    private MainAdapter adapter;

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_k12_main);
    }

    /**
     * Views are looked up in initData and after login instead of here.
     */
    @Override
    protected void initView() {

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(K12MainActivity.this, Color.parseColor("#F07E96"));
        loadingView = (FrameLayout) findViewById(R.id.fl_loading);
        // Both callbacks of requestXqbLogin hide this overlay again.
        AppContext.setViewVisible(loadingView, true);
        requestXqbLogin();
    }

    private void requestXqbLogin() {
        // The headers carry the app-wide UserSession, while the response supplies a separate
        // userID and token that are saved to K12Session. Tagging the request with this activity
        // groups it under that tag in OkGo.
        OkGo.post(ApiConfig.COIN_BASE_URL + "/2/xddCoin/xqbLogin")
                .headers("userID", UserSession.getUserId())
                .headers("token", UserSession.getToken())
                .tag(this)
                .params("telephone", UserSession.getPhoneNumber())
                .params("userType", "xqb")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.d("kind---" + response.code());
                        try {
                            KindLoginBean bean = JsonUtils.fromJson(s, KindLoginBean.class);
                            // A switch on a String throws NullPointerException if flag is missing,
                            // as does a null bean. The catch below turns that, and any parse
                            // failure, into a toast.
                            switch (bean.flag) {
                                case "success":
                                    K12Session.setUserId(bean.userID);
                                    K12Session.setToken(bean.token);
                                    // Order matters: bindTabs calls switchTab(0), which uses
                                    // viewPager, so the pager must be set up first.
                                    setupViewPager();
                                    bindTabs();
                                    requestLeaves();
                                    break;
                                default:
                                    ToastUtil.showToast(bean.message);
                                    break;
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast("数据异常");
                        }
                        // Reached after the success branch, a non-success flag or a caught
                        // exception, so every onSuccess path hides the overlay.
                        AppContext.setViewVisible(loadingView, false);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // After a transport failure the pager and tabs are never built; the user
                        // sees only this toast and the hidden overlay.
                        ToastUtil.showToast("网络异常");
                        AppContext.setViewVisible(loadingView, false);
                    }
                });
    }

    /**
     * 设置ViewPager
     */
    private void setupViewPager() {
        viewPager = (MainViewPager) findViewById(R.id.vp_near_location);
        final ArrayList<Fragment> list = new ArrayList<>();
        list.add(new K12Fragment());
        list.add(new K12MeFragment());
        adapter = new MainAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(adapter);
        // A limit of 2 covers both fragments in the list, so neither page is destroyed when the
        // other is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);
    }

    /**
     * 底部两个tab的点击切换
     */
    private void bindTabs() {
        mainTab = (RelativeLayout) findViewById(R.id.rl_main);
        myTab = (RelativeLayout) findViewById(R.id.rl_my);
        mainIcon = (ImageView) findViewById(R.id.iv_main);
        myIcon = (ImageView) findViewById(R.id.iv_my);
        mainText = (TextViewPlus) findViewById(R.id.tv_main);
        myText = (TextViewPlus) findViewById(R.id.tv_my);
        switchTab(0);
        mainTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(0);
            }
        });
        myTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTab(1);
            }
        });
    }


    /**
     * Index 0 selects the first page and index 1 the second, and any other index changes nothing.
     * The enabled state of the icon and text marks which tab is selected. Passing false to
     * setCurrentItem jumps to the page without the swipe animation.
     */
    private void switchTab(int index) {

        switch (index) {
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

            default:
                break;
        }
    }





    private void requestLeaves() {
        // The reward request is skipped when the launching intent has isK12OK set to true. A
        // missing extra defaults to false, so in that case the request is sent.
        if (!getIntent().getBooleanExtra("isK12OK",false)){
            OkGo.post(ApiConfig.COIN_BASE_URL + "/2/xddCoin/postLeaves")
                    .headers("userID", UserSession.getUserId())
                    .headers("token", UserSession.getToken())
                    .tag(this)
                    .params("leavesType", "xqb")
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            LogUtils.d("xqbpostLeaves----" + s);
                            try {
                                KindGetleavesBean bean = JsonUtils.fromJson(s, KindGetleavesBean.class);
                                switch (bean.flag) {
                                    case "success":
                                        // leaves is turned into text by concatenation; for
                                        // example, a value of 5 becomes "5".
                                        showLeavesDialog(bean.info.name, bean.info.leaves + "");
                                        break;
                                    // A non-success flag, a parse error or a network error all end
                                    // without a dialog or any message.
                                    default:
                                        break;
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
     * 领取奖励提示dialog
     */
    public void showLeavesDialog(String name, String leaves) {
        try {
            View view = View.inflate(AppContext.getContext(), R.layout.dialog_get_leaveas, null);
            // The dialog is built on this activity, while its layout is inflated with the
            // application context. setCancelable(false) blocks the back key, so only the cancel
            // icon dismisses it.
            final AlertDialog dialog = new AlertDialog.Builder(K12MainActivity.this, R.style.transparentDialog).create();
            dialog.setCancelable(false);
            // Adds 30dp of inset on the left and right and none at the top or bottom.
            dialog.setView(view, AppContext.dpToPx(30), 0, AppContext.dpToPx(30), 0);
            TextView leavesView = (TextView) view.findViewById(R.id.tv_leaves_count);
            TextView nameView= (TextView) view.findViewById(R.id.tv_name);
            ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
            // Joins the leaves count, a fixed word, the name and a fixed success phrase, in that
            // order.
            leavesView.setText(leaves + "叶子" + name + "奖励领取成功");
            nameView.setText(name+"奖励");
            iv_cancel.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // An exception anywhere while building or showing the dialog ends the method with no
            // dialog shown.
            dialog.show();
        } catch (Exception e) {
        }
    }


}

/*
 * Hosts the toy section's three pages: it shows a loading overlay, then sends a login request and
 * a reward request at the same time, so their callbacks may arrive in either order. A successful
 * login stores the toy credentials in ToySession and opens a permission prompt, and the pages and
 * tabs are built only once that prompt closes or finishes. A failed login only shows a toast, so
 * the pager stays empty. The reward request is skipped when the intent carries "isToyOK" as true;
 * otherwise a success reply opens a dialog naming the reward and its leaves count.
 */
package com.syretec.huadou.activity.toy;

import android.Manifest;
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
import com.syretec.huadou.util.ToySession;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.bean.KindGetleavesBean;
import com.syretec.huadou.bean.KindLoginBean;
import com.syretec.huadou.fragment.toy.BookFragment;
import com.syretec.huadou.fragment.toy.ToyFragment;
import com.syretec.huadou.fragment.toy.ToyMeFragment;
import com.syretec.huadou.view.NoScrollerViewPager;
import com.syretec.huadou.view.TabLayoutView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 玩具主页
 */
public class FamilyToyActivity extends BaseActivity {

    /**
     * Found in initData, but it gets an adapter only in initViewPager, after login and the
     * permission prompt.
     */
    private ViewPager viewPager;
    private TabLayoutView tabLayout;
    private ArrayList<Fragment> fragments;
    private MainAdapter adapter;
    private FrameLayout fl_load;

    /**
     * Tab titles, in the same order as the fragments and the icons.
     */
    private String[] tabs = {"",
            "",
            ""};

    /**
     * Tab icons, one per page: toy, book, me.
     */
    private int[] images = new int[]{R.drawable.toy_tab_toy, R.drawable.toy_tab_book, R.drawable.toy_tab_me};

    /**
     * Reached only from the permission callbacks, so the pages and tabs exist only after a
     * successful login.
     */
    private void initViewPager() {
        fragments = new ArrayList<>();
        fragments.add(new ToyFragment());
        fragments.add(new BookFragment());
        fragments.add(new ToyMeFragment());

        adapter = new MainAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // With three pages, a limit of 3 covers every neighbour, so no fragment is torn down when
        // the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        // The last argument marks tab 0 as selected at start, matching the pager's first page.
        tabLayout.setData(tabs, images, 0);
        tabLayout.setItemSize(25, 25);
        tabLayout.setTextStyle(12, R.color.gray, R.color.base_toy);
        tabLayout.buildTabs();
        tabLayout.setOnItemOnclickListener(new TabLayoutView.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Passing false jumps straight to the page without the sliding animation.
                viewPager.setCurrentItem(position, false);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPageSelected(int position) {
                viewPager.setCurrentItem(position, false);
                // Keeps the tab highlight in step with the page, whatever caused the page to
                // change.
                tabLayout.setSelectStyle(position);
                if (position == 0 || position == 1) {
                    AppContext.setStatusBarColor(FamilyToyActivity.this, Color.parseColor("#ea603e"));
                } else {
                    AppContext.setStatusBarColor(FamilyToyActivity.this, Color.parseColor("#ea603e"));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initView() {

    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_toy);
    }

    /**
     * 初始化界面
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData(Bundle savedInstanceState) {
        // The Lollipop annotation on this method guards this status-bar call.
        AppContext.setStatusBarColor(this, Color.parseColor("#ea603e"));
        fl_load = (FrameLayout) findViewById(R.id.fl_loading);
        // The overlay stays until the login request ends, on success or failure.
        AppContext.setViewVisible(fl_load, true);
        viewPager = (NoScrollerViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayoutView) findViewById(R.id.tabview);
        requestLogin();
        requestLeaves();
    }

    /**
     * 请求玩具登录
     */
    private void requestLogin() {
        // Tagged with this activity so OkGo can look the request up by tag; the user id and token
        // headers come from UserSession.
        OkGo.post(ApiConfig.COIN_BASE_URL + "/2/xddCoin/xqbLogin")
                .headers("userID", UserSession.getUserId())
                .headers("token", UserSession.getToken())
                .tag(this)
                .params("telephone", UserSession.getPhoneNumber())
                .params("userType", "")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.d(response.code() + "");
                        try {
                            KindLoginBean loginBean = JsonUtils.fromJson(s, KindLoginBean.class);
                            // A missing flag throws here, and the catch below turns that into a
                            // generic toast.
                            if (loginBean.flag.equals("success")) {
                                // Credentials are saved before the permission prompt, so the
                                // fragments created after it can read them from ToySession.
                                ToySession.saveToyCredentials(loginBean.userID, loginBean.token);
                                ToySession.setToyLogin(true);
                                ToySession.setToyMePhoto("https://cdn.example/images/headImage/definePhoto.jpeg");
                                ToySession.setToyMeName("");
                                // Only this branch leads to initViewPager; the else branch and the
                                // catch leave the pager without pages.
                                requestPermissions();
                            } else {
                                ToastUtil.showToast(loginBean.message);
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast("");
                        }
                        // Sits after the try block, so the overlay is hidden whether parsing
                        // succeeded or not.
                        AppContext.setViewVisible(fl_load, false);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // On a network error the overlay is hidden, and the pages are not built.
                        ToastUtil.showToast("");
                        AppContext.setViewVisible(fl_load, false);
                    }
                });
    }

    /**
     * 请求玩具树叶
     */
    private void requestLeaves() {
        // The extra defaults to false, so the reward request is sent unless the caller sets it to
        // true.
        if (getIntent().getBooleanExtra("isToyOK", false)) {
            return;
        }
        OkGo.post(ApiConfig.COIN_BASE_URL + "/2/xddCoin/postLeaves")
                .headers("userID", UserSession.getUserId())
                .headers("token", UserSession.getToken())
                .tag(this)
                .params("leavesType", "")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.d(s + "");
                        try {
                            KindGetleavesBean leavesBean = JsonUtils.fromJson(s, KindGetleavesBean.class);
                            // Any other flag, or a parse error, is ignored without a message.
                            if (leavesBean.flag.equals("success")) {
                                // The leaves value is turned into a String by appending "" to it.
                                showRewardDialog(leavesBean.info.name, leavesBean.info.leaves + "");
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
     * 玩具奖励dialog
     */
    public void showRewardDialog(String name, String leaves) {
        // Any error while inflating or showing the dialog is swallowed, and nothing is shown.
        try {
            View view = View.inflate(AppContext.getContext(), R.layout.dialog_get_leaveas, null);
            AlertDialog dialog = new AlertDialog.Builder(this, R.style.transparentDialog).create();
            // Back and outside taps do not close it, so iv_cancel is the only way out.
            dialog.setCancelable(false);
            // Adds 30dp of padding on the left and right of the content view, and none at top or
            // bottom.
            dialog.setView(view, AppContext.dpToPx(30), 0, AppContext.dpToPx(30), 0);
            TextView tv_leaves_count = (TextView) view.findViewById(R.id.tv_leaves_count);
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            ImageView iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
            // Builds the message from the leaves count, then the name, then a fixed suffix; for
            // example, leaves "5" and name "X" give "5X奖励领取成功".
            tv_leaves_count.setText(leaves + "" + name + "奖励领取成功");
            tv_name.setText(name + "");
            iv_cancel.setOnClickListener(new View.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onClick(View view) {
                    // The dialog local is captured by this listener, which is allowed because it
                    // is never reassigned.
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * 申请权限
     */
    private void requestPermissions() {
        // Asks for two permissions: fine location and reading external storage.
        List<PermissionItem> perList = new ArrayList<>();
        perList.add(new PermissionItem(Manifest.permission.ACCESS_FINE_LOCATION, "", R.drawable.permission_ic_location));
        perList.add(new PermissionItem(Manifest.permission.READ_EXTERNAL_STORAGE, "", R.drawable.permission_ic_location));
        HiPermission.create(FamilyToyActivity.this)
                .permissions(perList)
                .checkMutiPermission(new PermissionCallback() {
                    @Override
                    public void onClose() {
                        // Also reported after a denial; the tabs are built all the same.
                        initViewPager();
                    }

                    @Override
                    public void onFinish() {
                        // Called when the prompt completes; building the pages here as in onClose
                        // means they appear whatever the outcome.
                        initViewPager();
                    }

                    @Override
                    public void onDeny(String permission, int position) {

                    }

                    @Override
                    public void onGuarantee(String permission, int position) {

                    }
                });
    }
}

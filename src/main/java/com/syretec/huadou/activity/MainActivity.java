/*
 * Hosts the app's three main pages in a MainViewPager with a custom tab bar, and handles exiting
 * the whole app. initViews builds the pager with DoudouFragment, TaskFragment and MeFragment in
 * that order. switchTab maps tab indexes 0, 1 and 2 to those pages, to a status bar color each,
 * and to which icon and label are enabled. onResume asks all three fragments to reload each time
 * the screen comes back to the front. At start-up it shows a reward dialog when the launching
 * intent carries task extras. It also fetches the invite code into UserSession if none is stored,
 * and sends the user to login when the server reports an expired token.
 */
package com.syretec.huadou.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.activity.login.LoginActivity;
import com.syretec.huadou.adapter.MainAdapter;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.util.UserSession;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.bean.RegistBean;
import com.syretec.huadou.event.VersionUpdateService;
import com.syretec.huadou.fragment.main.DoudouFragment;
import com.syretec.huadou.fragment.main.MeFragment;
import com.syretec.huadou.fragment.main.TaskFragment;
import com.syretec.huadou.view.MainViewPager;
import com.syretec.huadou.view.TextViewPlus;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    private MainViewPager viewPager;

    private MainAdapter adapter;
    private RelativeLayout mainTab;
    private RelativeLayout myTab;
    private RelativeLayout taskTab;
    private ImageView mainIcon;
    private ImageView myIcon;
    private ImageView taskIcon;
    private TextViewPlus mainLabel;
    private TextViewPlus myLabel;
    private TextViewPlus taskLabel;
    private DoudouFragment doudouFragment;
    private MeFragment meFragment;
    private TaskFragment taskFragment;
    /**
     * Time in milliseconds of the last back press that showed the exit hint. It starts at 0, so
     * the first press always shows the hint.
     */
    private long lastBackPressTime = 0L;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void initView() {
        LogUtils.d("init");

        // Both extras must be present; either one alone shows no dialog.
        if (getIntent().hasExtra("taskname") && getIntent().hasExtra("taskleaves")) {
            showRewardDialog(getIntent().getStringExtra("taskname"),getIntent().getStringExtra("taskleaves"));
        }
    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_main);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.O)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void initData(Bundle savedInstanceState) {
        LogUtils.d("initView");
        AppContext.setStatusBarColor(this, Color.parseColor("#696BFA"));
        initViews();
        // A code stored by this call lets InviteActivity display it later without its own request
        // to the same endpoint.
        checkInviteCode();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initViews() {
        mainTab = findViewById(R.id.rl_main);
        myTab = findViewById(R.id.rl_my);
        taskTab = findViewById(R.id.rl_task);
        mainIcon = findViewById(R.id.iv_main);
        myIcon = findViewById(R.id.iv_my);
        taskIcon = findViewById(R.id.iv_task);
        mainLabel = findViewById(R.id.tv_main);
        myLabel = findViewById(R.id.tv_my);
        taskLabel = findViewById(R.id.tv_task);

        mainTab.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View view) {
                switchTab(0);
            }
        });
        taskTab.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View view) {
                switchTab(1);
            }
        });
        myTab.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View view) {
                switchTab(2);
            }
        });

        viewPager = findViewById(R.id.main_viewPager);
        // There are three pages, so a limit of 2 keeps every page alive whichever page is shown.
        viewPager.setOffscreenPageLimit(2);
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        doudouFragment = new DoudouFragment();
        fragments.add(doudouFragment);
        taskFragment = new TaskFragment();
        fragments.add(taskFragment);
        meFragment = new MeFragment();
        fragments.add(meFragment);
        // The list order fixes the page indexes that switchTab uses: 0 is DoudouFragment, 1 is
        // TaskFragment and 2 is MeFragment.
        adapter = new MainAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // Starts on page 0 so the tab states and the status bar color match the page shown.
        switchTab(0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void switchTab(int position) {
        switch (position) {
            case 0:
                AppContext.setStatusBarColor(this, Color.parseColor("#696BFA"));
                viewPager.setCurrentItem(0, false);
                mainIcon.setEnabled(true);
                mainLabel.setEnabled(true);
                myIcon.setEnabled(false);
                myLabel.setEnabled(false);
                taskIcon.setEnabled(false);
                taskLabel.setEnabled(false);
                break;
            case 2:
                // Color.parseColor reads eight hex digits as AARRGGBB, so this color has alpha
                // 0xF2 (242 of 255), unlike the opaque six-digit colors of the other two tabs.
                AppContext.setStatusBarColor(this, Color.parseColor("#f25971FA"));
                viewPager.setCurrentItem(2, false);
                mainIcon.setEnabled(false);
                mainLabel.setEnabled(false);
                myIcon.setEnabled(true);
                myLabel.setEnabled(true);
                taskIcon.setEnabled(false);
                taskLabel.setEnabled(false);
                break;
            case 1:
                AppContext.setStatusBarColor(this, Color.parseColor("#5C90FF"));
                viewPager.setCurrentItem(1, false);
                mainIcon.setEnabled(false);
                mainLabel.setEnabled(false);
                taskIcon.setEnabled(true);
                taskLabel.setEnabled(true);
                myIcon.setEnabled(false);
                myLabel.setEnabled(false);
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d("onResume");
        // The three refreshes run in order inside one try block, so an exception from loadHomeData
        // skips loadTasks and refreshName, and the exception is dropped without a message.
        try {
            doudouFragment.loadHomeData();
            taskFragment.loadTasks();
            meFragment.refreshName();
        } catch (Exception e) {

        }

    }

    /**
     * Acts only when no code is stored. On success the top-level inviteCode is saved for later
     * screens. On a non-success reply whose message equals tokenOutDate, the session is cleared,
     * this activity is finished and LoginActivity is started. Other failures, parse errors and
     * network errors are ignored.
     */
    private void checkInviteCode() {
        if (UserSession.getInviteCode() == null || TextUtils.isEmpty(UserSession.getInviteCode())) {
            OkGo.<String>get(ApiConfig.COIN_BASE_URL + "/2/xddCoin/getMyInviteCode")
                    .headers("userID", UserSession.getUserId())
                    .headers("token", UserSession.getToken())
                    .tag(this)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            try {
                                RegistBean registBean = JsonUtils.fromJson(s, RegistBean.class);
                                if (registBean.flag.equals("success")) {
                                    JSONObject jsonObject = new JSONObject(s);
                                    UserSession.saveInviteCode(jsonObject.getString("inviteCode"));
                                }else {
                                    if (registBean.message.equals("tokenOutDate")) {
                                        UserSession.clear();
                                        finish();
                                        startActivity(new Intent(AppContext.getContext(), LoginActivity.class));
                                    }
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

    @Override
    public void onBackPressed() {
        // Example: the first press at t=5000 gives 5000 - 0 > 1000, so the hint is shown and 5000
        // is recorded. A press at 5600 gives 600, which is not above 1000, so the app exits. A
        // press at 6200 instead gives 1200, which shows the hint again and records the new time.
        if (System.currentTimeMillis() - lastBackPressTime > 1000L) {
            ToastUtil.showToast("再按一次退出程序");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            // Exit path: the default back handling runs, a HOME intent sends the user to the
            // launcher, every activity in AppContext's stack is finished, and the process is ended
            // with System.exit(0).
            super.onBackPressed();
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);

            List<Activity> activities = AppContext.getActivityStack();
            // Walks the list from the last index down to 0, finishing each entry.
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity activity = activities.get(i);
                activity.finish();
            }
            System.exit(0);
        }
    }

    @Override
    protected void onDestroy() {
        LogUtils.d("onDestroy");
        super.onDestroy();
        try {
            // Called on every destroy of this activity; any exception it throws is ignored so that
            // destruction continues.
            VersionUpdateService.resetInstance();

        } catch (Exception e) {

        }

    }

    /**
     * Shows a dialog reporting a task reward. Because setCancelable is false, back and outside
     * touches do not close it; only the cancel image dismisses it. The view gets 30 dp of side
     * spacing, converted to pixels by dpToPx. The first text line joins the leaves count with the
     * task name, and the title uses the task name. Any exception while building the dialog means
     * it is not shown.
     */
    public void showRewardDialog(String taskname, String taskleaves) {
        try {
            View view = View.inflate(AppContext.getContext(), R.layout.dialog_get_leaveas, null);
            final AlertDialog dialog = new AlertDialog.Builder(this, R.style.transparentDialog).create();
            dialog.setCancelable(false);
            dialog.setView(view, AppContext.dpToPx(30), 0, AppContext.dpToPx(30), 0);
            TextView tvLeavesCount =  view.findViewById(R.id.tv_leaves_count);
            TextView tvName =  view.findViewById(R.id.tv_name);
            ImageView ivCancel =  view.findViewById(R.id.iv_cancel);
            tvLeavesCount.setText(taskleaves+"叶子"+taskname+"奖励领取成功");
            tvName.setText(taskname+"奖励");
            ivCancel.setOnClickListener(new View.OnClickListener() {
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

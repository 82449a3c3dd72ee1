/*
 * Shows the splash layout for two seconds, then opens MainActivity if the user is logged in or
 * LoginActivity if not, and finishes itself so that pressing back does not return to the splash
 * screen.
 */
package com.syretec.huadou.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.view.View;

import com.syretec.huadou.R;
import com.syretec.huadou.activity.login.LoginActivity;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.UserSession;

public class SplashActivity extends BaseActivity {

    @Override
    protected void initView() {

    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_splash);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#5C90FF"));

        // 等待2秒钟后跳转
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                navigateNext();
            }
        }, 2000);
    }

    private void navigateNext() {
        // The login state is checked when the delay ends, not when the splash screen opens.
        if (UserSession.isLoggedIn()) {
//            已登录
            overridePendingTransition(R.anim.main_in, R.anim.splash_out);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            //            未登录
            overridePendingTransition(R.anim.main_in, R.anim.splash_out);
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }
}

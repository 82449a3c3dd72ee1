/*
 * Settings screen that shows the app version, the user's name and a masked phone number, with
 * actions to clear the cache, call a hotline and log out. Calling goes through callHotline: from
 * Android 6 on, it asks for CALL_PHONE under request code 10 and dials only once the permission is
 * held, either right away or from onRequestPermissionsResult. Logging out clears each feature
 * session and then UserSession, closes this screen and opens the login screen.
 */
package com.syretec.huadou.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.activity.login.LoginActivity;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.CacheUtil;
import com.syretec.huadou.util.K12Session;
import com.syretec.huadou.util.NearKinderSession;
import com.syretec.huadou.util.RecruitSession;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.util.ToySession;
import com.syretec.huadou.util.TutorSession;
import com.syretec.huadou.util.UserSession;
import com.syretec.huadou.view.ActionSheetDialog;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void initView() {

    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_setting);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#5C90FF"));
//        获取版本名
        ((TextView) findViewById(R.id.versionName)).setText("" + AppContext.getVersionName());
        ((TextView) findViewById(R.id.tv_name)).setText(UserSession.getUserName());
        ((TextView) findViewById(R.id.tv_phone)).setText(UserSession.getPhoneNumber().substring(0, 3) + "****" + UserSession.getPhoneNumber().substring(7, 11));
        findViewById(R.id.rl_clearcache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//                清除缓存
                new ActionSheetDialog(SettingActivity.this)
                        .builder()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem("清除缓存", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // The toast is shown before clearCache runs, not after it.
                                        ToastUtil.showToast("清理完成");
                                        CacheUtil.clearCache(SettingActivity.this);
                                    }
                                }).show();
            }
        });

        findViewById(R.id.rl_callme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callHotline();
            }
        });
        findViewById(R.id.ll_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog dialog = new AlertDialog.Builder(SettingActivity.this).create();
                dialog.setMessage("确定退出登录？");
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.cancel();
                    }
                });
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "退出登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // An exception from any of these clears skips the ones after it, but
                        // UserSession.clear below still runs, so logout goes ahead.
                        try {
                            NearKinderSession.clear();
                            TutorSession.clearTutorCredentials();
                            RecruitSession.clear();
                            ToySession.clearToyCredentials();
                            K12Session.clear();
                        } catch (Exception e) {
                        }
                        UserSession.clear();
                        // Finishing first removes the settings screen from the back stack before
                        // the login screen opens.
                        finish();
                        startActivity(new Intent(AppContext.getContext(), LoginActivity.class));
                        ToastUtil.showToast("退出登录成功");
                    }
                });
                dialog.show();
            }
        });
    }

    private void callHotline() {
        // Runtime permission requests exist only from Android 6 on; on older versions the
        // permission is granted at install, so the code dials directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断是否已经赋予权限
            if (ContextCompat.checkSelfPermission(AppContext.getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                //如果这个权限没有赋予，需要申请权限
                //这样就会弹出一个申请的框
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 10);
            } else {
                dialPhone();
            }
        } else {
            dialPhone();
        }
    }

    //直接拨打电话
    private void dialPhone() {
        Intent intent = new Intent();
        // ACTION_CALL starts the call without a dialer confirmation step, which is why CALL_PHONE
        // is needed.
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:01012345678"));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10://拨打电话权限
                // An empty result array from a cancelled request, or a denial, leaves the call
                // unmade.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//允许
                    dialPhone();
                }
                break;
            default:
                // Request codes other than 10 are passed on to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

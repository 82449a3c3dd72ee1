/*
 * Runs the password login screen and its hand-offs to the code login, password reset, registration
 * and country picker screens. initData binds the views, hides the loading overlay, wires every
 * clickable view to onClick and attaches text watchers that restyle the two login buttons as the
 * fields change. Tapping login runs the local checks in onClick, and only if they all pass does
 * login() post the phone number and the signed password. A successful reply stores the session
 * through UserSession, closes this screen and opens MainActivity. onBackPressed needs two presses
 * within one second before it finishes every tracked activity and ends the process.
 */
package com.syretec.huadou.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.syretec.huadou.R;
import com.syretec.huadou.activity.CountryChooseActivity;
import com.syretec.huadou.activity.MainActivity;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.PhoneUtils;
import com.syretec.huadou.util.SignUtils;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.util.UserSession;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.bean.RegistBean;
import com.syretec.huadou.view.TextViewPlus;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private TextViewPlus tvChooseCountry;//选择国家
    private EditText etPhoneNumber;//电话号码
    private EditText etPwd;//密码
    private TextViewPlus tvLogin;//登录
    private TextViewPlus tvLoginByYzm;//验证码登录
    private TextViewPlus tvForgetPwd;//忘记密码
    private TextViewPlus tvRegist;//注册
    private FrameLayout flLoading;//加载动画

    /**
     * Starts at 0, so the first back press is always far more than one second after it and only
     * shows the exit hint.
     */
    private long lastBackPressTime = 0;//上次后退时间

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_login);
    }

    @Override
    protected void initView() {

    }

    /**
     * Views are looked up here, not in initView, so every field used by the listeners below is
     * bound before any click or text event can reach them.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#A0A0A0"));
        flLoading = (FrameLayout) findViewById(R.id.fl_loading);
        // The overlay stays hidden until login() shows it, and each request callback hides it
        // again.
        AppContext.setViewVisible(flLoading, false);

        tvChooseCountry = (TextViewPlus) findViewById(R.id.tv_choose_country);
        etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        tvLogin = (TextViewPlus) findViewById(R.id.tv_login);
        tvLoginByYzm = (TextViewPlus) findViewById(R.id.tv_login_by_yzm);
        tvForgetPwd = (TextViewPlus) findViewById(R.id.tv_forget_pwd);
        tvRegist = (TextViewPlus) findViewById(R.id.tv_regist);

        tvChooseCountry.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        tvLoginByYzm.setOnClickListener(this);
        tvForgetPwd.setOnClickListener(this);
        tvRegist.setOnClickListener(this);

        // Runs after the view lookups because the watchers write to tvLogin and tvLoginByYzm.
        addTextWatchers();
    }

    /**
     * 添加输入框监听器
     */
    private void addTextWatchers() {
        // Both watchers react in onTextChanged, so the button style follows every keystroke, paste
        // or deletion in either field.
        etPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateLoginButtons();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateLoginButtons();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 更新登录按钮状态
     */
    private void updateLoginButtons() {
        // Trimmed text is tested, so a field holding only spaces counts as empty and keeps both
        // buttons in the gray style.
        if (TextUtils.isEmpty(etPhoneNumber.getText().toString().trim()) || TextUtils.isEmpty(etPwd.getText().toString().trim())) {
            tvLogin.setBackgroundResource(R.drawable.border_gray_d8d8d8_all_22dp);
            tvLoginByYzm.setBackgroundResource(R.drawable.border_gray_d8d8d8_22dp);
            tvLogin.setTextColor(Color.parseColor("#333333"));
            tvLoginByYzm.setTextColor(Color.parseColor("#333333"));
        } else {
            tvLogin.setBackgroundResource(R.drawable.border_gray_blue_all_22dp);
            tvLoginByYzm.setBackgroundResource(R.drawable.border_gray_blue_22dp);
            tvLogin.setTextColor(Color.parseColor("#ffffff"));
            tvLoginByYzm.setTextColor(Color.parseColor("#5982ee"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                // Checks run in a fixed order and only the first failure is shown: empty phone,
                // empty password, phone format, then password length.
                if (TextUtils.isEmpty(etPhoneNumber.getText().toString().trim())) {
                    ToastUtil.showToast("手机号不能为空");
                } else if (TextUtils.isEmpty(etPwd.getText().toString().trim())) {
                    ToastUtil.showToast("密码不能为空");
                } else if (!PhoneUtils.isPhoneNumber(etPhoneNumber.getText().toString().trim())) {
                    ToastUtil.showToast("请输入正确的手机号码");
                } else if (etPwd.getText().toString().trim().length() < 6 || etPwd.getText().toString().trim().length() > 18) {
                    ToastUtil.showToast("请输入6到18位的密码");
                } else {
                    login();
                }
                break;
            case R.id.tv_login_by_yzm:
                startActivity(new Intent(LoginActivity.this, LoginWithYzmActivity.class));
                break;
            case R.id.tv_forget_pwd:
                startActivity(new Intent(LoginActivity.this, PwdResetActivity.class));
                break;
            case R.id.tv_regist:
                startActivity(new Intent(LoginActivity.this, RegistActivity.class));
                break;
            case R.id.tv_choose_country:
                // Request code 100 is the one onActivityResult tests for to read the chosen
                // country.
                startActivityForResult(new Intent(LoginActivity.this, CountryChooseActivity.class), 100);
                break;
        }
    }

    /**
     * 登录
     */
    private void login() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard so it does not cover the loading overlay or the result toast.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        AppContext.setViewVisible(flLoading, true);
        // Tagged with this activity so OkGo can look up or cancel the request by tag. The password
        // goes through SignUtils.buildSignature before sending, and the country shown on screen is
        // not part of the request.
        OkGo.<String>post(ApiConfig.COIN_BASE_URL + "/2/xddCoin/userLogin")
                .tag(this)
                .params("telephone", etPhoneNumber.getText().toString().trim())
                .params("pwd", SignUtils.buildSignature(etPwd.getText().toString().trim()))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            LogUtils.d("login---"+response.code());
                            // A reply that cannot be parsed, or one with no flag, throws here and
                            // ends in the catch block's generic data error toast.
                            RegistBean registBean = JsonUtils.fromJson(s, RegistBean.class);
                            if (registBean.flag.equals("success")) {
                                ToastUtil.showToast("登录成功");
                                //保存用户信息
                                UserSession.saveUser(registBean.userID, registBean.token, registBean.inviteCode, registBean.telephone, registBean.name);
                                // Finishing before starting MainActivity takes this screen off the
                                // back stack, so Back from the main screen does not come back to
                                // login.
                                LoginActivity.this.finish();
                                Intent intent = new Intent(AppContext.getContext(), MainActivity.class);
                                // Task extras are added only when the reply holds a task with a
                                // name. Otherwise MainActivity starts with no task extras.
                                if(registBean.task!=null&&registBean.task.name!=null&&(registBean.task.leaves+"")!=null){
                                    intent.putExtra("taskname",registBean.task.name);
                                    intent.putExtra("taskleaves",registBean.task.leaves+"");
                                }

                                startActivity(intent);
                            } else {
                                ToastUtil.showToast(registBean.message);
                                //如果用户未注册，跳转到注册界面
                                if (registBean.isNew) {
                                    Intent intent = new Intent(LoginActivity.this, RegistActivity.class);
                                    intent.putExtra("telephone", etPhoneNumber.getText().toString().trim());
                                    startActivity(intent);
                                }
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast("数据异常");
                        }
                        // Placed after the try/catch, so the overlay is hidden whether the reply
                        // was handled or threw.
                        AppContext.setViewVisible(flLoading, false);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        ToastUtil.showToast("网络异常");
                        AppContext.setViewVisible(flLoading, false);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //选择国家和地区的返回值
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // The picker's "country_number" extra only replaces the selector's label.
            tvChooseCountry.setText(data.getStringExtra("country_number"));
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a press at t=5000 ms shows the hint and stores 5000. A second press at 5600 ms
        // gives 600, which is not over 1000, so the app exits. A second press at 6500 ms gives
        // 1500 and only shows the hint again.
        if ((System.currentTimeMillis() - lastBackPressTime) > 1000) {
            ToastUtil.showToast("再按一次退出程序");
            lastBackPressTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
            // Brings the home screen forward in a new task so the exit looks like leaving to the
            // launcher.
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
            List<Activity> list = AppContext.getActivityStack();
            // Walks the activity stack from the last entry to the first, finishing each one before
            // the process is ended.
            for (int i = list.size() - 1; i >= 0; i--) {
                Activity act = list.get(i);
                act.finish();
            }
            System.exit(0);
        }
    }
}

/*
 * Runs the login-by-verification-code screen that LoginActivity opens. The user enters a phone
 * number, asks the server to send a code, then posts the number and code back. After a code is
 * sent, the get-code button is locked behind a 60-second countdown. A successful login stores the
 * session, closes both this screen and LoginActivity, then opens MainActivity with optional task
 * extras. An unregistered number is sent on to the profile completion screen together with the
 * phone number and the code already entered.
 */
package com.syretec.huadou.activity.login;

import android.animation.ValueAnimator;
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
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syretec.huadou.R;
import com.syretec.huadou.activity.CountryChooseActivity;
import com.syretec.huadou.activity.MainActivity;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.PhoneUtils;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.util.UserSession;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.bean.RegistBean;
import com.syretec.huadou.view.TextViewPlus;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 验证码登录界面
 */
public class LoginWithYzmActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Views are bound in initData. The click handlers and text watchers assume these fields are
     * already set.
     */
    private ImageView ivReturn;//返回
    private TextViewPlus tvChooseCountry;//选择国家
    private EditText etPhoneNumber;//电话号码
    private EditText etYzm;//验证码
    private TextViewPlus tvGetYzm;//获取验证码
    private TextViewPlus tvLogin;//登录
    private FrameLayout flLoading;//加载动画

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_login_with_yzm);
    }

    @Override
    protected void initView() {

    }

    /**
     * Same setup order as the password screen: status bar, hidden overlay, view lookups, click
     * wiring, then text watchers that depend on the bound views.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#A0A0A0"));
        flLoading = (FrameLayout) findViewById(R.id.fl_loading);
        AppContext.setViewVisible(flLoading, false);
        ivReturn = (ImageView) findViewById(R.id.iv_return);
        tvChooseCountry = (TextViewPlus) findViewById(R.id.tv_choose_country);
        etPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        etYzm = (EditText) findViewById(R.id.et_yzm);
        tvGetYzm = (TextViewPlus) findViewById(R.id.tv_get_yzm);
        tvLogin = (TextViewPlus) findViewById(R.id.tv_login);

        ivReturn.setOnClickListener(this);
        tvChooseCountry.setOnClickListener(this);
        tvGetYzm.setOnClickListener(this);
        tvLogin.setOnClickListener(this);

        addTextWatchers();
    }

    /**
     * 添加输入框监听器
     */
    private void addTextWatchers() {
        etPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The get-code button's look depends only on the phone field, while the login
                // button, updated just below, also needs the code field.
                if (TextUtils.isEmpty(etPhoneNumber.getText().toString().trim())) {
                    tvGetYzm.setTextColor(Color.parseColor("#333333"));
                    tvGetYzm.setBackgroundResource(R.drawable.border_gray_d8d8d8_17dp);
                } else {
                    tvGetYzm.setTextColor(Color.parseColor("#ffffff"));
                    tvGetYzm.setBackgroundResource(R.drawable.border_gray_blue_17dp);
                }
                updateLoginButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etYzm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateLoginButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 更新登陆按钮状态
     */
    private void updateLoginButton() {
        // Both fields must hold non-blank text after trimming for the login button to switch to
        // the blue style. Otherwise it stays gray.
        if (TextUtils.isEmpty(etPhoneNumber.getText().toString().trim()) || TextUtils.isEmpty(etYzm.getText().toString().trim())) {
            tvLogin.setTextColor(Color.parseColor("#333333"));
            tvLogin.setBackgroundResource(R.drawable.border_gray_d8d8d8_all_22dp);
        } else {
            tvLogin.setTextColor(Color.parseColor("#ffffff"));
            tvLogin.setBackgroundResource(R.drawable.border_gray_blue_all_22dp);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each branch validates only what its request needs. Login checks phone and code, while
        // getting a code checks only the phone.
        switch (v.getId()) {
            //返回
            case R.id.iv_return:
                this.finish();
                break;
            //登录
            case R.id.tv_login:
                // Only the first failing check is shown: empty phone, then empty code, then phone
                // format. The code's own format is not checked locally.
                if (TextUtils.isEmpty(etPhoneNumber.getText().toString().trim())) {
                    ToastUtil.showToast("手机号不能为空");
                } else if (TextUtils.isEmpty(etYzm.getText().toString().trim())) {
                    ToastUtil.showToast("验证码不能为空");
                } else if (!PhoneUtils.isPhoneNumber(etPhoneNumber.getText().toString().trim())) {
                    ToastUtil.showToast("请输入正确的手机号码");
                } else {
                    loginWithYzm();
                }
                break;
            //获取验证码
            case R.id.tv_get_yzm:
                if (TextUtils.isEmpty(etPhoneNumber.getText().toString().trim())) {
                    ToastUtil.showToast("手机号不能为空");
                } else if (!PhoneUtils.isPhoneNumber(etPhoneNumber.getText().toString().trim())) {
                    ToastUtil.showToast("请输入正确的手机号码");
                } else {
                    requestYzmCode();
                }
                break;
            case R.id.tv_choose_country:
                // Uses the same request code, 100, that onActivityResult matches for the country
                // picker.
                startActivityForResult(new Intent(LoginWithYzmActivity.this, CountryChooseActivity.class), 100);
                break;
        }
    }

    /**
     * 请求验证码
     */
    private void requestYzmCode() {
        // codeType "login" asks for a code for this login flow. The same phone number must later
        // be sent with that code to userCodeLogin.
        OkGo.<String>post(ApiConfig.COIN_BASE_URL+"/2/xddCoin/getValidCode").tag(LoginWithYzmActivity.this)
                .params("telephone", etPhoneNumber.getText().toString().trim())
                .params("codeType", "login")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            // getString throws when "flag" or "message" is missing. Malformed JSON
                            // throws too, and both end in the generic data error toast.
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.getString("flag").equals("success")) {
                                ToastUtil.showToast("发送验证码成功");
                                // Disabled only after the server confirms the send, so a failed or
                                // rejected request leaves the button usable for a retry.
                                tvGetYzm.setEnabled(false);
                                //重发倒计时
                                ValueAnimator animator = ValueAnimator.ofInt(60, 0).setDuration(60000);
                                animator.setInterpolator(new LinearInterpolator());
                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        int num = (int) animation.getAnimatedValue();
                                        tvGetYzm.setText(num + "秒后重发");
                                        // Checked after the label is set, so the final values 1
                                        // and 0 both replace the countdown text with the original
                                        // label and re-enable the button.
                                        if (num <= 1) {
                                            tvGetYzm.setText("获取验证码");
                                            tvGetYzm.setEnabled(true);
                                        }
                                    }
                                });
                                animator.start();
                            } else {
                                ToastUtil.showToast(jsonObject.getString("message"));
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast("数据异常");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // No countdown starts on a network error, so the button stays enabled.
                        ToastUtil.showToast("网络异常");
                    }
                });
    }

    /**
     * 登陆
     */
    private void loginWithYzm() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard and then shows the overlay. Both callbacks below hide the overlay
        // again.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        AppContext.setViewVisible(flLoading, true);
        // Sends the trimmed phone number and code exactly as typed. Unlike the password flow,
        // nothing is signed here.
        OkGo.<String>post(ApiConfig.COIN_BASE_URL+"/2/xddCoin/userCodeLogin").tag(LoginWithYzmActivity.this)
                .params("telephone", etPhoneNumber.getText().toString().trim())
                .params("validCode", etYzm.getText().toString().trim())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            LogUtils.d("loginyzm---"+response.code());
                            // Parsed into the same RegistBean type the password login uses, so
                            // both flows read the same success, session and task fields.
                            RegistBean registBean = JsonUtils.fromJson(s, RegistBean.class);
                            if (registBean.flag.equals("success")) {
                                ToastUtil.showToast("登录成功");
                                //保存用户信息
                                UserSession.saveUser(registBean.userID, registBean.token, registBean.inviteCode, registBean.telephone,registBean.name);

                                LoginWithYzmActivity.this.finish();
                                // This screen was opened from LoginActivity, so that screen is
                                // closed as well and Back from MainActivity does not land on a
                                // login screen.
                                AppContext.finishActivity(LoginActivity.class);
                                Intent intent = new Intent(AppContext.getContext(), MainActivity.class);
                                // Task extras are added only when the reply carries a task with a
                                // name, matching the password login's hand-off to MainActivity.
                                if(registBean.task!=null&&registBean.task.name!=null&&(registBean.task.leaves+"")!=null){
                                    intent.putExtra("taskname",registBean.task.name);
                                    intent.putExtra("taskleaves",registBean.task.leaves+"");
                                }
                                startActivity(intent);
                            } else {
                                ToastUtil.showToast(registBean.message);
                                //用户未注册跳转到完善信息界面
                                if (registBean.isNew) {
                                    // Passes both the phone number and the code already entered,
                                    // so the next screen receives them and the user does not have
                                    // to type them again.
                                    Intent intent = new Intent(LoginWithYzmActivity.this, RegistSetInfoActivity.class);
                                    intent.putExtra("telephone", etPhoneNumber.getText().toString().trim());
                                    intent.putExtra("validCode", etYzm.getText().toString().trim());
                                    startActivity(intent);
                                }
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast("数据异常");
                        }
                        // After the try/catch, so the overlay is hidden on a handled reply and on
                        // a parse failure alike.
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
        //选择国家的返回值
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // Only the selector's label changes. Neither request here sends the chosen country.
            tvChooseCountry.setText(data.getStringExtra("country_number"));
        }
    }
}

/*
 * Registers a new account from a phone number, an SMS verification code, a password, a nickname
 * and an optional invitation code. initData attaches click handlers and text watchers that
 * recolour the code button and the register button, and can prefill the phone number from a
 * telephone intent extra. Tapping the code button checks the phone number and calls
 * requestValidCode, which on success disables the button during a 60-second countdown. Tapping
 * register runs the full checks and calls registUser, which hides the keyboard, shows a loading
 * overlay and posts the form. On success the returned user is saved through UserSession, this
 * screen and LoginActivity are closed, and MainActivity is started, with task extras when the
 * reply carries a task.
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
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.bean.RegistBean;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.PasswordRules;
import com.syretec.huadou.util.PhoneUtils;
import com.syretec.huadou.util.SignUtils;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.util.UserSession;
import com.syretec.huadou.view.TextViewPlus;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.io.UnsupportedEncodingException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivReturn;
    private TextViewPlus tvChooseCountry;
    private EditText etPhoneNumber;
    private EditText etYzm;
    private EditText etPwd;
    /**
     * Invitation code field. It is sent as beInvitedCode but never checked, so it may be empty,
     * and no watcher is attached to it.
     */
    private EditText etRequestNum;
    private EditText etName;
    private TextViewPlus tvRegist;
    private TextViewPlus tvYhxy;
    private TextViewPlus tvGetYzm;
    /**
     * Loading overlay, shown only while registUser's request is in flight.
     */
    private FrameLayout flLoading;

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_regist);
    }

    /**
     * Marked as needing Lollipop (API 21) because it colours the status bar. The views are looked
     * up before any listener, prefill or watcher uses them.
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
        etPwd = (EditText) findViewById(R.id.et_pwd);
        etRequestNum = (EditText) findViewById(R.id.et_request_num);
        etName = (EditText) findViewById(R.id.et_name);
        tvRegist = (TextViewPlus) findViewById(R.id.tv_regist);
        tvYhxy = (TextViewPlus) findViewById(R.id.tv_yhxy);

        ivReturn.setOnClickListener(this);
        tvChooseCountry.setOnClickListener(this);
        tvGetYzm.setOnClickListener(this);
        tvRegist.setOnClickListener(this);
        tvYhxy.setOnClickListener(this);


        // A caller may pass a phone number to prefill. The code button is styled as active here by
        // hand, because bindInputWatchers runs afterwards and so this setText never reaches the
        // phone watcher.
        if (getIntent().hasExtra("telephone")) {
            String telephone = getIntent().getStringExtra("telephone");
            etPhoneNumber.setText(telephone);
            tvGetYzm.setTextColor(Color.parseColor("#ffffff"));
            tvGetYzm.setBackgroundResource(R.drawable.border_gray_blue_17dp);
        }
        // Attached after the prefill. Moving this call earlier would let the phone watcher do the
        // styling above instead.
        bindInputWatchers();


    }


    /**
     * Adds watchers to the phone, code, password and nickname fields, which are the four fields
     * the register button depends on. Each reacts in onTextChanged, so the styling updates on
     * every edit.
     */
    private void bindInputWatchers() {
        etPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The code button turns grey when the trimmed phone text is empty and blue
                // otherwise. Only its look changes; onClick still checks the number.
                if (TextUtils.isEmpty(etPhoneNumber.getText().toString().trim())) {
                    tvGetYzm.setTextColor(Color.parseColor("#333333"));
                    tvGetYzm.setBackgroundResource(R.drawable.border_gray_d8d8d8_17dp);
                } else {
                    tvGetYzm.setTextColor(Color.parseColor("#ffffff"));
                    tvGetYzm.setBackgroundResource(R.drawable.border_gray_blue_17dp);
                }

                // A phone change also reaches the register button, which needs all four watched
                // fields.
                updateRegistButton();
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
                updateRegistButton();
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
                updateRegistButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateRegistButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Makes the register button blue only when phone, code, nickname and password are all
     * non-empty after trimming; the invitation code plays no part. Only colours change, so the
     * checks in onClick are what actually block an incomplete form.
     */
    private void updateRegistButton() {
        if (TextUtils.isEmpty(etPhoneNumber.getText().toString().trim())
                || TextUtils.isEmpty(etYzm.getText().toString().trim())
                || TextUtils.isEmpty(etName.getText().toString().trim())
                || TextUtils.isEmpty(etPwd.getText().toString().trim())) {
            tvRegist.setTextColor(Color.parseColor("#333333"));
            tvRegist.setBackgroundResource(R.drawable.border_gray_d8d8d8_all_22dp);
        } else {
            tvRegist.setTextColor(Color.parseColor("#ffffff"));
            tvRegist.setBackgroundResource(R.drawable.border_gray_blue_all_22dp);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            // The checks stop at the first failure with a toast: empty phone, code, password and
            // nickname, then phone format, then password length of 6 to 18 inclusive on the
            // trimmed text, then letters plus digits, then nickname byte length.
            case R.id.tv_regist:
                try {
                    if (TextUtils.isEmpty(etPhoneNumber.getText().toString().trim())) {
                        ToastUtil.showToast("手机号不能为空");
                        return;
                    }
                    if (TextUtils.isEmpty(etYzm.getText().toString().trim())) {
                        ToastUtil.showToast("验证码不能为空");
                        return;
                    }
                    if (TextUtils.isEmpty(etPwd.getText().toString().trim())) {
                        ToastUtil.showToast("密码不能为空");
                        return;
                    }

                    if (TextUtils.isEmpty(etName.getText().toString().trim())) {
                        ToastUtil.showToast("你昵称不能为空");
                        return;
                    }

                    if (!PhoneUtils.isPhoneNumber(etPhoneNumber.getText().toString().trim())) {
                        ToastUtil.showToast("请输入正确的手机号码");
                        return;
                    }

                    if (etPwd.getText().toString().trim().length() < 6 || etPwd.getText().toString().trim().length() > 18) {
                        ToastUtil.showToast("请设置6到18位的密码");
                        return;
                    }
                    if (!PasswordRules.hasLetterAndDigit(etPwd.getText().toString().trim())) {
                        ToastUtil.showToast("您的密码格式不对,请设置包含数字和字母的密码");
                        return;
                    }

                    // Nickname length is counted in GBK bytes of the untrimmed text, where a
                    // Chinese character takes two bytes and an ASCII character one. So 4–16 bytes
                    // means 2–8 Chinese or 4–16 Latin characters: "小明" is 4 bytes and passes,
                    // "abc" is 3 and fails, and nine Chinese characters make 18 and fail.
                    // Surrounding spaces count toward the length.
                    if (etName.getText().toString().getBytes("GBK").length < 4 || etName.getText().toString().getBytes("GBK").length > 16) {
                        ToastUtil.showToast("请输入2-8个汉字/4-16个字符的昵称");
                        return;
                    }
                    registUser();
                } catch (UnsupportedEncodingException e) {
                    ToastUtil.showToast("昵称格式不正确");
                }
                break;
            // Asking for a code needs only a non-empty, well-formed phone number; the other fields
            // are not looked at.
            case R.id.tv_get_yzm:
                if (TextUtils.isEmpty(etPhoneNumber.getText().toString().trim())) {
                    ToastUtil.showToast("手机号不能为空");
                    return;
                }
                if (!PhoneUtils.isPhoneNumber(etPhoneNumber.getText().toString().trim())) {
                    ToastUtil.showToast("请输入正确的手机号码");
                    return;
                }

                requestValidCode();

                break;
            case R.id.tv_yhxy:
                // The user-agreement link only shows a toast.
                ToastUtil.showToast("用户协议");
                break;
            case R.id.tv_choose_country:
                // Request code 100 is matched in onActivityResult to pick up the chosen country.
                startActivityForResult(new Intent(RegistActivity.this, CountryChooseActivity.class), 100);
                break;
        }
    }

    /**
     * Shows the overlay and hides the soft keyboard, using the decor view's window token, before
     * posting. It sends name, pwd, beInvitedCode, telephone and validCode, all read at call time.
     * pwd is the result of SignUtils.buildSignature on the trimmed password, not the typed text.
     */
    private void registUser() {
        AppContext.setViewVisible(flLoading, true);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(RegistActivity.this.getWindow().getDecorView().getWindowToken(), 0);
        OkGo.<String>post(ApiConfig.COIN_BASE_URL + "/2/xddCoin/userRegister")
                .tag(this)
                .params("name", etName.getText().toString().trim())
                .params("pwd", SignUtils.buildSignature(etPwd.getText().toString().trim()))
                .params("beInvitedCode", etRequestNum.getText().toString().trim())
                .params("telephone", etPhoneNumber.getText().toString().trim())
                .params("validCode", etYzm.getText().toString().trim())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            LogUtils.d("regist---" + response.code());
                            // The reply is mapped to RegistBean through JsonUtils. If flag is
                            // null, the equals call below throws, and the catch turns that into
                            // the data-error toast.
                            RegistBean registBean = JsonUtils.fromJson(s, RegistBean.class);
                            if (registBean.flag.equals("success")) {

                                ToastUtil.showToast("注册成功");
                                // Stores the user id, token, invite code, phone and name from the
                                // reply before any screen is closed or started.
                                UserSession.saveUser(registBean.userID, registBean.token, registBean.inviteCode, registBean.telephone, registBean.name);
                                finish();
                                // Also closes LoginActivity through AppContext.finishActivity,
                                // before MainActivity is started.
                                AppContext.finishActivity(LoginActivity.class);
                                Intent intent = new Intent(AppContext.getContext(), MainActivity.class);
                                // Task extras are added only when the reply carries a task with a
                                // name. leaves is passed as a string, so a leaves of 3 becomes
                                // "3".
                                if (registBean.task != null && registBean.task.name != null && registBean.task.leaves + "" != null) {
                                    intent.putExtra("taskname", registBean.task.name);
                                    intent.putExtra("taskleaves", registBean.task.leaves + "");
                                }
                                startActivity(intent);
                            } else {
                                // On a failed flag the server's message is shown, and the user
                                // stays on this screen.
                                ToastUtil.showToast(registBean.message);
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast("数据异常");
                        }
                        // Placed after the try/catch, so the overlay is hidden on success,
                        // rejection and parse failure alike.
                        AppContext.setViewVisible(flLoading, false);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Network or HTTP failures also hide the overlay, so the form becomes
                        // usable again.
                        ToastUtil.showToast("网络异常");
                        AppContext.setViewVisible(flLoading, false);
                    }
                });

    }


    /**
     * 获取验证码
     */

    private void requestValidCode() {
        // Posts the phone number with codeType "regist" to request a registration code; no overlay
        // is shown.
        OkGo.<String>post(ApiConfig.COIN_BASE_URL + "/2/xddCoin/getValidCode")
                .tag(this)
                .params("telephone", etPhoneNumber.getText().toString().trim())
                .params("codeType", "regist")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {

                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.getString("flag").equals("success")) {
                                ToastUtil.showToast("发送验证码成功");
                                // Disabled before the countdown, so the user cannot request
                                // another code while it runs.
                                tvGetYzm.setEnabled(false);
                                // Linear count from 60 to 0 over 60000 ms, roughly one step per
                                // second. Forty seconds in, the label reads "20秒后重发".
                                ValueAnimator valueAnimator = ValueAnimator.ofInt(60, 0).setDuration(60 * 1000);
                                valueAnimator.setInterpolator(new LinearInterpolator());
                                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        int seconds = (int) animation.getAnimatedValue();
                                        tvGetYzm.setText(seconds + "秒后重发");
                                        // The frames for 1 and for 0 both restore the label and
                                        // enable the button, so it ends up usable even if one of
                                        // those frames is skipped.
                                        if (seconds <= 1) {
                                            tvGetYzm.setText("获取验证码");
                                            tvGetYzm.setEnabled(true);
                                        }
                                    }
                                });
                                valueAnimator.start();
                            } else {
                                // A failed flag shows the server's message and starts no
                                // countdown.
                                ToastUtil.showToast(jsonObject.getString("message"));
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast("数据异常");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        ToastUtil.showToast("网络异常");
                    }
                });


    }


    @Override
    protected void initView() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for request code 100 with RESULT_OK changes the country field. The
        // country_number extra is shown exactly as received.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            String countryNumber = data.getStringExtra("country_number");
            tvChooseCountry.setText(countryNumber);
        }
    }
}

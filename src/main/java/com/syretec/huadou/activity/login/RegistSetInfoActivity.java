/*
 * Collects the password, nickname and optional invite code that finish a sign-up; the phone number
 * and verification code arrive as intent extras. Two text watchers recolor the register button
 * whenever the password or nickname changes. The click handler runs the real checks in a fixed
 * order and stops at the first failure with a toast. Only when every check passes does doRegister
 * post the form. On a success flag it stores the session, closes this screen and the login screen,
 * and opens the main screen, hiding the loading overlay on every outcome.
 */
package com.syretec.huadou.activity.login;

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
import android.widget.ImageView;

import com.syretec.huadou.R;
import com.syretec.huadou.activity.MainActivity;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.PasswordRules;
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

import java.io.UnsupportedEncodingException;

import okhttp3.Call;
import okhttp3.Response;

public class RegistSetInfoActivity extends BaseActivity implements View.OnClickListener{
    private ImageView returnButton;
    private EditText passwordEdit;
    private EditText requestNumEdit;
    private EditText nameEdit;
    private TextViewPlus registButton;
    private TextViewPlus agreementButton;
    private FrameLayout loadingLayout;
    /**
     * Phone number and verification code from the previous step; they are sent unchanged with the
     * register request and never checked here.
     */
    private String telephone,validCode;
    @Override
    protected void initView() {
        telephone=getIntent().getStringExtra("telephone");
        validCode=getIntent().getStringExtra("validCode");
    }

    @Override
    protected View getContentView() {
        return  AppContext.inflateView(R.layout.activity_regist_set_info);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#A0A0A0"));
        loadingLayout=(FrameLayout)findViewById(R.id.fl_loading);
        // The overlay starts hidden and is shown only while the register request is in flight.
        AppContext.setViewVisible(loadingLayout,false);
        returnButton=(ImageView)findViewById(R.id.iv_return);
        passwordEdit=(EditText)findViewById(R.id.et_pwd);
        requestNumEdit=(EditText)findViewById(R.id.et_request_num);
        nameEdit=(EditText)findViewById(R.id.et_name);
        registButton=(TextViewPlus)findViewById(R.id.tv_regist);
        agreementButton=(TextViewPlus)findViewById(R.id.tv_yhxy);
        returnButton.setOnClickListener(this);
        registButton.setOnClickListener(this);
        agreementButton.setOnClickListener(this);
        bindTextWatchers();
    }

    /**
     * The invite code field gets no watcher, so it never affects the button's look.
     */
    private void bindTextWatchers() {
        passwordEdit.addTextChangedListener(new TextWatcher() {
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

        nameEdit.addTextChangedListener(new TextWatcher() {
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
     * The look is only a hint: the button stays clickable when grey, and the checks in onClick
     * decide. A field holding only whitespace counts as empty because of the trim, so a nickname
     * of three spaces keeps the grey style.
     */
    private void updateRegistButton() {
        if (TextUtils.isEmpty(passwordEdit.getText().toString().trim()) || TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            registButton.setTextColor(Color.parseColor("#333333"));
            registButton.setBackgroundResource(R.drawable.border_gray_d8d8d8_all_22dp);
        } else {
            registButton.setTextColor(Color.parseColor("#ffffff"));
            registButton.setBackgroundResource(R.drawable.border_gray_blue_all_22dp);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.iv_return:
                finish();
                break;
            case R.id.tv_regist:
                try {
                    // Checks run in this order and only the first failing one shows its toast. The
                    // password is trimmed before each test, so the 6 to 18 length range applies to
                    // the trimmed text.
                    if(TextUtils.isEmpty(passwordEdit.getText().toString().trim()))
                    {
                        ToastUtil.showToast("密码不能为空");
                    }else if(TextUtils.isEmpty(nameEdit.getText().toString().trim()))
                    {
                        ToastUtil.showToast("你昵称不能为空");
                    }
                    else if(passwordEdit.getText().toString().trim().length()<6 || passwordEdit.getText().toString().trim().length()>18)
                    {
                        ToastUtil.showToast("请设置6到18位的密码");
                    }
                    else if(!PasswordRules.hasLetterAndDigit(passwordEdit.getText().toString().trim()))
                        ToastUtil.showToast("您的密码格式不对,请设置包含数字和字母的密码");
                    else if( nameEdit.getText().toString().getBytes("GBK").length<4 || nameEdit.getText().toString().getBytes("GBK").length>16)
                    {
                        ToastUtil.showToast("请输入2-8个汉字/4-16个字符的昵称");
                    }else
                    {
                        doRegister();
                    }
                }catch (UnsupportedEncodingException e)
                {
                    ToastUtil.showToast("昵称格式不正确");
                }
                break;

            case R.id.tv_yhxy:
                ToastUtil.showToast("用户协议");
                break;
        }
    }

    private void doRegister()
    {
        InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);
        AppContext.setViewVisible(loadingLayout,true);
        // The request is tagged with this activity, so OkGo can find or cancel it by that tag. The
        // password is sent through SignUtils.buildSignature, not as typed, and the invite code is
        // sent even when empty.
        OkGo.<String>post(ApiConfig.COIN_BASE_URL+"/2/xddCoin/userRegister")
                .tag(this)
                .params("name",nameEdit.getText().toString().trim())
                .params("pwd",SignUtils.buildSignature(passwordEdit.getText().toString().trim()))
                .params("beInvitedCode",requestNumEdit.getText().toString().trim())
                .params("telephone",telephone)
                .params("validCode",validCode)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            LogUtils.d("registset---"+response.code());
                            // Any failure while parsing or reading the bean, including a missing
                            // flag, falls into the catch below and shows a generic data-error
                            // toast.
                            RegistBean registBean= JsonUtils.fromJson(s,RegistBean.class);
                            if(registBean.flag.equals("success"))
                            {
                                ToastUtil.showToast("注册成功");
                                //保存用户信息
                                UserSession.saveUser(registBean.userID,registBean.token,registBean.inviteCode,registBean.telephone,registBean.name);
                                //关闭本Activity,关闭LoginActivity,打开主Activity
                                finish();
                                AppContext.finishActivity(LoginActivity.class);
                                Intent intent=new Intent(AppContext.getContext(), MainActivity.class);
                                // Task extras are added only when the response carries a task with
                                // a name; the leaves value is sent as text, so 5 becomes "5".
                                if(registBean.task!=null && registBean.task.name!=null && registBean.task.leaves+""!=null)
                                {intent.putExtra("taskname",registBean.task.name);
                                    intent.putExtra("taskleaves",registBean.task.leaves+"");}
                                startActivity(intent);
                            }else
                            {
                                // On any other flag the server's message is shown and the form
                                // stays open for another try.
                                ToastUtil.showToast(registBean.message);
                            }
                        }catch (Exception e)
                        {
                            ToastUtil.showToast("数据异常");
                        }

                        // This runs after either branch and after the catch, so the overlay is
                        // hidden even when parsing fails.
                        AppContext.setViewVisible(loadingLayout,false);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Network or HTTP errors only show a toast and hide the overlay; the
                        // entered values stay in the form.
                        ToastUtil.showToast("网络异常");
                        AppContext.setViewVisible(loadingLayout,false);
                    }
                });
    }

}

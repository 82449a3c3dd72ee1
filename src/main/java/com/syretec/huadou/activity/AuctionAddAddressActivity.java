/*
 * Collects a recipient name, phone number and address for the auction given by the "_id" intent
 * extra, and posts them to the server. A "success" reply sets RESULT_OK and closes the screen. Any
 * other reply shows the server's message and keeps the form open for another try.
 */
package com.syretec.huadou.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.util.UserSession;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.bean.StateBean;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

public class AuctionAddAddressActivity extends BaseActivity {

    private EditText nameEdit, phoneEdit, addressEdit;
    private TextView submitButton;

    @Override
    protected void initView() {

    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_auction_add_address);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#FF4444"));
        nameEdit = (EditText) findViewById(R.id.et_name);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        addressEdit = (EditText) findViewById(R.id.et_address);
        submitButton = (TextView) findViewById(R.id.tv_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields must be non-empty after trimming, so input made only of spaces
                // is refused with a prompt and nothing is sent.
                if (!TextUtils.isEmpty(nameEdit.getText().toString().trim()) && !TextUtils.isEmpty(phoneEdit.getText().toString().trim())
                        && !TextUtils.isEmpty(addressEdit.getText().toString().trim())) {
                    submitAddress();
                } else {
                    ToastUtil.showToast("请填写完整的收货信息");
                }
            }
        });
    }

    /**
     * The values are trimmed again here, so the server gets them without surrounding spaces. The
     * auction id is read from the starting intent's "_id" extra.
     */
    public void submitAddress() {
        String name = nameEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String address = addressEdit.getText().toString().trim();
        OkGo.<String>post(ApiConfig.COIN_BASE_URL + "/2/bidding/receivebiddingPrize")
                .headers("userID", UserSession.getUserId()).headers("token", UserSession.getToken()).tag(this).params("_id", getIntent().getStringExtra("_id"))
                .params("name", name).params("telephone", phone).params("address", address).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    LogUtils.d("postBiddingPrice---"+s);
                    StateBean state = JsonUtils.fromJson(s, StateBean.class);
                    if (state.flag.equals("success")) {
                        ToastUtil.showToast("提交收货地址成功");
                        // RESULT_OK is set before finish so that a caller started for a result
                        // learns the address was accepted.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtil.showToast(state.message);
                    }
                } catch (Exception e) {
                    ToastUtil.showToast("数据异常");
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // A network failure only shows a message; the form stays filled, so the user can
                // submit again.
                ToastUtil.showToast("网络异常");
            }
        });
    }
}

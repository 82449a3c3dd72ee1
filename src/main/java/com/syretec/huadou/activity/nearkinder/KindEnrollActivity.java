/*
 * Entry screen for nearby enrollment. It has two close buttons and two links to
 * KIndEnrollRegularActivity, and its add button opens KindPublishActivity for a result with
 * request code 103. When the views are set up it posts getAuthStatus with the NearKinderSession
 * credentials and an empty schoolID. The reply only leads to a toast when it is not a success;
 * nothing on the screen changes in response to it.
 */
package com.syretec.huadou.activity.nearkinder;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.NearKinderSession;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.bean.StateBean;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 就近入园
 */

public class KindEnrollActivity extends BaseActivity {

    private LinearLayout hasKindLayout;
    private LinearLayout noKindLayout;
    private TextView addKindText;

    @Override
    protected void initView() {
    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_enroll);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#fff7c317"));
        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_to_regular).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppContext.getContext(), KIndEnrollRegularActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.tv_to_regular1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppContext.getContext(), KIndEnrollRegularActivity.class);
                startActivity(intent);
            }
        });
        hasKindLayout = (LinearLayout) findViewById(R.id.ll_has_kind);
        noKindLayout = (LinearLayout) findViewById(R.id.ll_no_kind);
        addKindText = (TextView) findViewById(R.id.tv_add_kind);
        addKindText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppContext.getContext(), KindPublishActivity.class);
                // Request code 103 identifies the publish screen's result, which comes back
                // through onActivityResult.
                startActivityForResult(intent, 103);
            }
        });

        loadAuthStatus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result on to the base class only; request code 103 gets no handling of its
        // own here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts the auth status query with an empty schoolID and the NearKinderSession userID and
     * token as headers. It is tagged with this activity like the other requests in this package.
     */
    private void loadAuthStatus() {
        OkGo.<String>post(ApiConfig.SPROUT_BASE_URL + "/2/s/lbs/schools/getAuthStatus")
                .headers("userID", NearKinderSession.getUserId())
                .headers("token", NearKinderSession.getToken())
                .tag(this)
                .params("schoolID", "")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleAuthStatus(s, call, response);
                    }

                    public void handleAuthStatus(String s, Call call, Response response) {
                        LogUtils.d("enrollstate---"+s);
                        try {
                            // The status code is not checked here. A body that parses to null, or
                            // that has no flag, throws and shows the data error toast. A flag
                            // other than "success" shows the request-failed toast.
                            StateBean bean = JsonUtils.fromJson(s, StateBean.class);
                            if (!bean.flag.equals("success")) {
                                ToastUtil.showToast("请求失败");
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast("数据异常");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // A network failure only shows a toast; the screen stays as it is.
                        ToastUtil.showToast("网络异常");
                    }
                });
    }
}

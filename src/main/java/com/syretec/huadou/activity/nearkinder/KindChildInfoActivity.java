/*
 * Shows the signed-in user's child record and, when opened with a type extra, submits an
 * enrollment reservation for a given school. initView stores the optional type and schoolID
 * extras. initData reads type to pick view-only or submit mode, wires the buttons and then calls
 * loadChildInfo. The GET and the POST both send the NearKinderSession userID and token as headers
 * and are tagged with this activity. The edit and add buttons both open KindAddChildInfoActivity,
 * with type 0 plus the shown values or with type 1, and then finish this screen.
 */
package com.syretec.huadou.activity.nearkinder;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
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
import com.syretec.huadou.bean.KindChildInfoBean;
import com.syretec.huadou.bean.StateBean;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 就近入园信息
 */

public class KindChildInfoActivity extends BaseActivity {
    private TextView nameText, genderText, birthText, phoneText;
    private LinearLayout hasInfoLayout, noInfoLayout;
    /**
     * A non-empty type switches the screen to submit mode; schoolId is read only by submitEnroll,
     * as the schoolID parameter.
     */
    private String type, schoolId;
    private TextView tipText, tipText1, returnText, returnTextAlt;
    /**
     * Filled from the loaded record and passed as stuID to the edit screen; it stays null until a
     * record has been shown.
     */
    private String studentId;
    /**
     * Overlay that initData shows before loading and that every outcome of loadChildInfo hides
     * again.
     */
    private FrameLayout loadingLayout;

    @Override
    protected void initView() {
        if (getIntent().hasExtra("type")) { //type用来判断是否要提交预约
            type = getIntent().getStringExtra("type");
            schoolId = getIntent().getStringExtra("schoolID");
        }
    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_child_info);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#fff7c317"));
        loadingLayout = (FrameLayout) findViewById(R.id.fl_loading);
        AppContext.setViewVisible(loadingLayout, true);

        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        returnText = (TextView) findViewById(R.id.tv_return);
        returnTextAlt = (TextView) findViewById(R.id.tv_return_1);
        tipText = (TextView) findViewById(R.id.tv_wxts);
        tipText1 = (TextView) findViewById(R.id.tv_wxts1);
        // Empty or missing type gives view-only mode, with both return buttons and no tips. Any
        // other value turns the main button into a reservation submit and shows the two tip texts.
        if (TextUtils.isEmpty(type)) {
            returnText.setText("返回");
            returnTextAlt.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.GONE);
            tipText1.setVisibility(View.GONE);
        } else {
            returnTextAlt.setVisibility(View.GONE);
            returnText.setText("提交预约");
            tipText.setVisibility(View.VISIBLE);
            tipText1.setVisibility(View.VISIBLE);
        }
        returnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks type again when clicked, so the same button either closes the screen or
                // posts the reservation, matching the label set above.
                if (TextUtils.isEmpty(type)) {
                    finish();
                } else {
                    submitEnroll();
                }
            }
        });
        returnTextAlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Prefills the edit screen with the current text of the four fields, trimmed, plus
        // studentId. This screen then finishes, so it is not left on the back stack underneath.
        findViewById(R.id.tv_change_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(KindChildInfoActivity.this, KindAddChildInfoActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("name", nameText.getText().toString().trim());
                intent.putExtra("birth", birthText.getText().toString().trim());
                intent.putExtra("phone", phoneText.getText().toString().trim());
                intent.putExtra("gender", genderText.getText().toString().trim());
                intent.putExtra("stuID", studentId);
                startActivity(intent);
                finish();
            }
        });
        // type 1 opens the same screen empty, for adding a new record; nothing from this screen is
        // passed.
        findViewById(R.id.tv_add_child_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(KindChildInfoActivity.this, KindAddChildInfoActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                finish();
            }
        });
        // The text fields and both layouts are bound before loadChildInfo runs, because its
        // callbacks write to them. The click listeners above read them only when clicked.
        nameText = (TextView) findViewById(R.id.tv_name);
        genderText = (TextView) findViewById(R.id.tv_gender);
        birthText = (TextView) findViewById(R.id.tv_birth);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        hasInfoLayout = (LinearLayout) findViewById(R.id.ll_hasinfo);
        noInfoLayout = (LinearLayout) findViewById(R.id.ll_noinfo);

        loadChildInfo();
    }

    private void loadChildInfo() {
        // userID is sent both as a header and as a query parameter.
        OkGo.<String>get(ApiConfig.SPROUT_BASE_URL + "/2/s/lbs/schools/getStudentInfo")
                .headers("userID", NearKinderSession.getUserId())
                .headers("token", NearKinderSession.getToken())
                .tag(this)
                .params("userID", NearKinderSession.getUserId())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleChildInfo(s, call, response);
                    }

                    public void handleChildInfo(String s, Call call, Response response) {
                        LogUtils.d("childinfo-----" + s);
                        try {
                            // Any status other than 200 leaves both layouts as they are; only the
                            // loader is hidden afterwards.
                            if (response.code() == 200) {
                                KindChildInfoBean bean = JsonUtils.fromJson(s, KindChildInfoBean.class);
                                // A body that parses to no object, or a flag other than
                                // "success", is shown as no record.
                                if (bean == null || bean.flag.equals("success")) {
                                    if (bean == null) {
                                        noInfoLayout.setVisibility(View.VISIBLE);
                                        hasInfoLayout.setVisibility(View.GONE);
                                    } else {
                                        noInfoLayout.setVisibility(View.GONE);
                                        hasInfoLayout.setVisibility(View.VISIBLE);
                                        // Copies the fields of bean.info into the four texts. A
                                        // null info or flag throws here and is handled by the
                                        // catch below.
                                        nameText.setText(bean.info.name);
                                        genderText.setText(bean.info.gender);
                                        birthText.setText(bean.info.birthday);
                                        phoneText.setText(bean.info.telephone);
                                        studentId = bean.info.stuID;
                                    }
                                } else {
                                    noInfoLayout.setVisibility(View.VISIBLE);
                                    hasInfoLayout.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            // Fallback for bodies the typed path could not handle: the raw JSON is
                            // parsed again. flag "success" with info equal to the string "noData"
                            // shows the no-record layout. Any other shape shows a data error
                            // toast, as does a body that is not valid JSON.
                            try {
                                if (response.code() == 200) {
                                    JSONObject jsonObject = new JSONObject(s);
                                    if (jsonObject.getString("flag").equals("success")) {
                                        if (jsonObject.getString("info").equals("noData")) {
                                            noInfoLayout.setVisibility(View.VISIBLE);
                                            hasInfoLayout.setVisibility(View.GONE);
                                        } else {
                                            ToastUtil.showToast("数据异常");
                                        }
                                    } else {
                                        ToastUtil.showToast("数据异常");
                                    }
                                }
                            } catch (Exception e1) {
                                ToastUtil.showToast("数据异常");
                            }
                        }
                        // Runs after both the typed path and the fallback, so the loader is hidden
                        // on every success callback, including non-200 codes.
                        AppContext.setViewVisible(loadingLayout, false);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // A network failure is shown as no record, so the add button stays
                        // reachable.
                        ToastUtil.showToast("网络异常");
                        noInfoLayout.setVisibility(View.VISIBLE);
                        hasInfoLayout.setVisibility(View.GONE);
                        AppContext.setViewVisible(loadingLayout, false);
                    }
                });
    }

    /**
     * Posts the reservation for schoolId with controlType "enroll". On flag "success" it sets
     * RESULT_OK and closes, so a caller that started this screen for a result sees success.
     */
    private void submitEnroll() {
        OkGo.<String>post(ApiConfig.SPROUT_BASE_URL + "/2/s/lbs/schools/beforeEnroll")
                .headers("userID", NearKinderSession.getUserId())
                .headers("token", NearKinderSession.getToken())
                .tag(this)
                .params("schoolID", schoolId)
                .params("controlType", "enroll")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleEnroll(s, call, response);
                    }

                    public void handleEnroll(String s, Call call, Response response) {
                        try {
                            // A status other than 200 gives no feedback at all. A body that parses
                            // to null throws on bean.flag and ends in the data error toast.
                            if (response.code() == 200) {
                                StateBean bean = JsonUtils.fromJson(s, StateBean.class);
                                if (bean.flag.equals("success")) {
                                    ToastUtil.showToast("预约成功");
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    ToastUtil.showToast("预约失败");
                                }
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

}

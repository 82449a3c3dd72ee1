/*
 * Shows one teacher's or institution's details for the ID passed in the intent extra "ID". It
 * fetches the record, fills the header views, adds one row per course requirement, and then
 * enables following and calling. initData binds every view and shows the loading overlay before
 * loadDetails runs. The follow and phone listeners are attached only after a successful response,
 * so tutorDetail is set whenever they fire. setAttention rewrites the attentionFlag held in
 * tutorDetail once the server confirms, so the next tap sends the opposite request. Calling goes
 * through a runtime permission check, and onRequestPermissionsResult resumes the dial when request
 * code 10 is granted.
 */
package com.syretec.huadou.activity.tutor;

import android.Manifest;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syretec.huadou.R;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.util.TutorSession;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.bean.StateBean;
import com.syretec.huadou.bean.TutorDeTeaBean;
import com.syretec.huadou.view.CircularImage;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 老师(机构)详情Activity
 */
public class CourseTeacherDetailsActivity extends BaseActivity {
    private FrameLayout loadingView;
    private LinearLayout courseContainer;
    private ImageView phoneView;
    private TextView attentionView;
    private CircularImage avatarView;
    private TextView nameView;
    private TextView addressView;
    private TextView fansCountView;
    /**
     * Written by the detail response and read later by the follow and call handlers. Those
     * handlers are bound only after it has parsed with flag "success", so they never see it unset.
     */
    private TutorDeTeaBean tutorDetail;//老师(机构)详情

    @Override
    protected void initView() {

    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_course_details);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#01AEF0"));
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadingView = (FrameLayout) findViewById(R.id.fl_loading);
        // The overlay covers the screen until loadDetails finishes, and both its success and error
        // paths hide it again.
        AppContext.setViewVisible(loadingView, true);
        courseContainer = (LinearLayout) findViewById(R.id.ll_course);
        phoneView = (ImageView) findViewById(R.id.tv_phone);
        attentionView = (TextView) findViewById(R.id.tv_guanzhu);
        avatarView = (CircularImage) findViewById(R.id.iv_img);
        nameView = (TextView) findViewById(R.id.tv_name);
        addressView = (TextView) findViewById(R.id.tv_address);
        fansCountView = (TextView) findViewById(R.id.tv_count);
        // Must run after all views are found, because the response callback writes straight into
        // these fields.
        loadDetails();
    }

    /**
     * 获取数据
     */
    private void loadDetails() {
        // The header userID is the signed-in tutor session user. The "userID" parameter is the
        // viewed teacher's ID from the intent, so the two are different values. tag(this) groups
        // the request under this activity in OkGo.
        OkGo.<String>get(ApiConfig.SPROUT_BASE_URL + "/zjj/getTeacherOrpartentsDetail")
                .headers("userID", TutorSession.getTutorUserId())
                .headers("token", TutorSession.getTutorToken())
                .headers("zjjType", TutorSession.getTutorType())
                .tag(this)
                .params("userID", getIntent().getStringExtra("ID"))
                .params("", TutorSession.getTutorType())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.d("tutordetails---" + s);
                        try {
                            // Any exception in this block, such as a parse failure or a missing
                            // nested field, lands in the catch below, which shows a toast instead
                            // of filling the screen.
                            tutorDetail = JsonUtils.fromJson(s, TutorDeTeaBean.class);
                            if (tutorDetail.flag.equals("success")) {
                                Glide.with(AppContext.getContext()).load(tutorDetail.info.iconpath).centerCrop().into(avatarView);
                                nameView.setText(tutorDetail.info.name);
                                // Joins two location parts with a dash; city "A" and zoon "B"
                                // display as "A-B".
                                addressView.setText(tutorDetail.info.location.city + "-" + tutorDetail.info.location.zoon);
                                // Concatenating with an empty string turns the count into text
                                // before setText, so a numeric value is never passed to the
                                // resource-id overload.
                                fansCountView.setText("" + tutorDetail.info.fansCount);
                                // Clears the container first, so it holds only the rows built from
                                // this response.
                                courseContainer.removeAllViews();
                                // Inflates one item row per classRequire entry. An empty list
                                // leaves the container empty, and a null list throws into the
                                // catch.
                                for (int i = 0; i < tutorDetail.info.classRequire.size(); i++) {
                                    final TutorDeTeaBean.TutorRequireBean bean = tutorDetail.info.classRequire.get(i);
                                    View view = AppContext.inflateView(R.layout.item_tutor_detail_course);
                                    TextView tv1 = (TextView) view.findViewById(R.id.tv1);
                                    TextView tv2 = (TextView) view.findViewById(R.id.tv2);
                                    TextView tv3 = (TextView) view.findViewById(R.id.tv3);
                                    TextView tv4 = (TextView) view.findViewById(R.id.tv4);
                                    TextView tv5 = (TextView) view.findViewById(R.id.tv5);
                                    TextView tv6 = (TextView) view.findViewById(R.id.tv6);
                                    TextView tv7 = (TextView) view.findViewById(R.id.tv7);
                                    TextView tv8 = (TextView) view.findViewById(R.id.tv8);
                                    TextView tv9 = (TextView) view.findViewById(R.id.tv9);
                                    TextView tv10 = (TextView) view.findViewById(R.id.tv10);
                                    tv1.setText(bean.age);
                                    tv2.setText(bean.gender);
                                    tv3.setText(bean.grade);
                                    tv4.setText(bean.course);
                                    tv5.setText(bean.genderRequire);
                                    // cost is turned into a string the same way as fansCount, so
                                    // setText receives text.
                                    tv6.setText(bean.cost + "");
                                    tv7.setText(bean.timeForClass);
                                    tv8.setText(bean.timeCycle);
                                    tv9.setText(bean.teachMode);
                                    tv10.setText(bean.remark);
                                    courseContainer.addView(view);
                                }
                                if (tutorDetail.info.attentionFlag.equals("true")) {
                                    attentionView.setText("");
                                } else {
                                    attentionView.setText("");
                                }
                                // The flag is read at click time rather than bind time, so the
                                // listener follows the updates made by setAttention. "true" means
                                // the teacher is already followed, so that tap sends the cancel
                                // request.
                                attentionView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (tutorDetail.info.attentionFlag.equals("true")) {
                                            setAttention(true);
                                        } else {
                                            setAttention(false);
                                        }
                                    }
                                });
                                // Dialing waits for the details because dialPhone reads the phone
                                // number from tutorDetail.
                                phoneView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        checkCallPermission();
                                    }
                                });
                            } else {
                                ToastUtil.showToast("");
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast("");
                        }
                        // Runs after both the success and the failure branch, so the overlay is
                        // hidden whatever the response contained.
                        AppContext.setViewVisible(loadingView, false);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtil.showToast("");
                        // The network error path hides the overlay too; without this line a failed
                        // request would leave the screen blocked.
                        AppContext.setViewVisible(loadingView, false);
                    }
                });
    }

    /**
     * 检查权限
     */
    private void checkCallPermission() {
        // From API 23, CALL_PHONE is granted at run time. If it is missing, the request is made
        // with code 10 and dialing waits for onRequestPermissionsResult. Below 23 the permission
        // comes with installation, so the call starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //权限请求
            if (ContextCompat.checkSelfPermission(AppContext.getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 10);
            } else {
                dialPhone();
            }
        } else {
            dialPhone();
        }
    }

    /**
     * 拨打电话
     */
    private void dialPhone() {
        Intent intent = new Intent();
        // ACTION_CALL places the call immediately, without the dialer confirmation step, which is
        // why CALL_PHONE is needed.
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + tutorDetail.info.phone));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 10 matches the request in checkCallPermission. A denial, or empty results from an
        // interrupted request, simply does nothing. Other codes go to the superclass.
        switch (requestCode) {
            case 10:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialPhone();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * 关注/取消关注
     */
    private void setAttention(boolean isCancel) {
        // True picks the attentionCancle endpoint and false the attention endpoint. Both send the
        // same headers and parameters and differ only in URL and in the flag written back.
        if (isCancel) {
            OkGo.<String>post(ApiConfig.SPROUT_BASE_URL + "/zjj/attentionCancle")
                    .headers("userID", TutorSession.getTutorUserId())
                    .headers("token", TutorSession.getTutorToken())
                    .headers("zjjType", TutorSession.getTutorType())
                    .tag(this)
                    .params("userID", getIntent().getStringExtra("ID"))
                    .params("", TutorSession.getTutorType())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            LogUtils.d("" + s);
                            try {
                                StateBean bean = JsonUtils.fromJson(s, StateBean.class);
                                if (bean.flag.equals("success")) {
                                    ToastUtil.showToast("取消关注成功");
                                    // Updating the shared flag keeps the next tap on the follow
                                    // view in step with the server state. On failure the flag is
                                    // left unchanged, so the next tap retries the same action.
                                    tutorDetail.info.attentionFlag = "false";
                                    attentionView.setText("");
                                } else {
                                    ToastUtil.showToast("");
                                }
                            } catch (Exception e) {
                                ToastUtil.showToast("");
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtil.showToast("");
                        }
                    });
        } else {
            OkGo.<String>post(ApiConfig.SPROUT_BASE_URL + "/zjj/attention")
                    .headers("userID", TutorSession.getTutorUserId())
                    .headers("token", TutorSession.getTutorToken())
                    .headers("zjjType", TutorSession.getTutorType())
                    .tag(this)
                    .params("userID", getIntent().getStringExtra("ID"))
                    .params("", TutorSession.getTutorType())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            LogUtils.d("tutorguanzhu---" + s);
                            try {
                                StateBean bean = JsonUtils.fromJson(s, StateBean.class);
                                if (bean.flag.equals("success")) {
                                    ToastUtil.showToast("");
                                    // Marks the teacher as followed, so the next tap on the follow
                                    // view sends the cancel request.
                                    tutorDetail.info.attentionFlag = "true";
                                    attentionView.setText("");
                                } else {
                                    ToastUtil.showToast("");
                                }
                            } catch (Exception e) {
                                ToastUtil.showToast("");
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtil.showToast("");
                        }
                    });
        }
    }
}

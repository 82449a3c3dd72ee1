/*
 * Shows the profile of one user, identified by the "ID" extra, with an info tab and a
 * course-requirement tab, plus follow and call actions. initData binds the views, makes the info
 * tab active and starts loadDetails. loadDetails fetches the profile with the session's userID,
 * token and zjjType headers and fills the views. Only after that does it attach the follow and
 * phone listeners, so neither button does anything before a successful load. The response is kept
 * in tutorInfo: toggleFollow updates its follow flag in place, and dial reads the phone number
 * from it. On Android 6.0 and later, calling goes through a runtime permission request that
 * finishes in onRequestPermissionsResult.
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
import com.syretec.huadou.bean.TutorDeParBean;
import com.syretec.huadou.view.CircularImage;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

public class CourseParentsDetailsActivity extends BaseActivity {

    private FrameLayout loadingLayout;
    private ImageView phoneButton;
    private TextView followButton;
    private TextView tabInfoText;
    private TextView tabCourseText;
    private View tabInfoLine;
    private View tabCourseLine;
    private LinearLayout infoLayout;
    private LinearLayout courseLayout;
    private CircularImage avatarImage;
    private TextView nameText;
    private TextView addressText;
    private TextView fansText;
    private TextView jobText;
    private TextView schoolText;
    private TextView gradeText;
    private TextView majorText;
    private TextView honorText;
    /**
     * Set by loadDetails from each response. The follow and phone listeners that read it are
     * attached only when its flag is "success", and toggleFollow changes its attentionFlag, which
     * is stored as the string "true" or "false".
     */
    private TutorDeParBean tutorInfo;

    @Override
    protected void initView() {

    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_course_details_parent);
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
        loadingLayout = (FrameLayout) findViewById(R.id.fl_loading);
        // The loading overlay stays visible until loadDetails' success or error callback hides it.
        AppContext.setViewVisible(loadingLayout, true);
        phoneButton = (ImageView) findViewById(R.id.tv_phone);
        followButton = (TextView) findViewById(R.id.tv_guanzhu);
        tabInfoText = (TextView) findViewById(R.id.tv_1);
        tabCourseText = (TextView) findViewById(R.id.tv_2);
        tabInfoLine = findViewById(R.id.v_1);
        tabCourseLine = findViewById(R.id.v_2);
        infoLayout = (LinearLayout) findViewById(R.id.ll_info);
        courseLayout = (LinearLayout) findViewById(R.id.ll_course);
        // The initial state matches the info tab's click handler: info text and line highlighted
        // and the info layout shown, the course tab greyed and its layout gone.
        tabInfoText.setTextColor(Color.parseColor("#01AEF0"));
        tabInfoLine.setBackgroundColor(Color.parseColor("#01AEF0"));
        tabCourseText.setTextColor(Color.parseColor("#999999"));
        tabCourseLine.setBackgroundColor(Color.parseColor("#999999"));
        infoLayout.setVisibility(View.VISIBLE);
        courseLayout.setVisibility(View.GONE);
        // The two tab handlers mirror each other. Each sets the colours of both tabs and the
        // visibility of both layouts, so the result never depends on which tab was clicked before.
        tabInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabInfoText.setTextColor(Color.parseColor("#01AEF0"));
                tabInfoLine.setBackgroundColor(Color.parseColor("#01AEF0"));
                tabCourseText.setTextColor(Color.parseColor("#999999"));
                tabCourseLine.setBackgroundColor(Color.parseColor("#999999"));
                infoLayout.setVisibility(View.VISIBLE);
                courseLayout.setVisibility(View.GONE);
            }
        });
        tabCourseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabCourseText.setTextColor(Color.parseColor("#01AEF0"));
                tabCourseLine.setBackgroundColor(Color.parseColor("#01AEF0"));
                tabInfoText.setTextColor(Color.parseColor("#999999"));
                tabInfoLine.setBackgroundColor(Color.parseColor("#999999"));
                courseLayout.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.GONE);
            }
        });
        avatarImage = (CircularImage) findViewById(R.id.iv_img);
        nameText = (TextView) findViewById(R.id.tv_name);
        addressText = (TextView) findViewById(R.id.tv_address);
        fansText = (TextView) findViewById(R.id.tv_count);
        jobText = (TextView) findViewById(R.id.tv_now_job);
        schoolText = (TextView) findViewById(R.id.tv_now_school);
        gradeText = (TextView) findViewById(R.id.tv_now_nianji);
        majorText = (TextView) findViewById(R.id.tv_now_zhuanye);
        honorText = (TextView) findViewById(R.id.tv_now_dajiang);
        loadDetails();
    }

    /**
     * Sends a GET tagged with this activity. The target user comes from the "ID" extra, and
     * zjjType is sent both as a header and as a parameter. Any exception while parsing or binding,
     * such as a missing nested field, is caught and shows the same toast as a non-success flag.
     */
    private void loadDetails() {
        OkGo.get(ApiConfig.SPROUT_BASE_URL + "/zjj/getTeacherOrpartentsDetail").headers("userID", TutorSession.getTutorUserId())
                .headers("token", TutorSession.getTutorToken())
                .headers("zjjType", TutorSession.getTutorType())
                .tag(this)
                .params("userID", getIntent().getStringExtra("ID"))
                .params("zjjType", TutorSession.getTutorType())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.d("tutordetails---" + s);
                        try {
                            tutorInfo = JsonUtils.fromJson(s, TutorDeParBean.class);
                            if (tutorInfo.flag.equals("success")) {
                                Glide.with(AppContext.getContext()).load(tutorInfo.info.iconpath)
                                        .centerCrop().into(avatarImage);
                                nameText.setText(tutorInfo.info.name);
                                addressText.setText(tutorInfo.info.location.city + "-" + tutorInfo.info.location.zoon);
                                fansText.setText("被关注：" + tutorInfo.info.fansCount);
                                // A jobType of "colleage" selects the student fields. Every other
                                // value falls to the full-time branch, which fills the same four
                                // TextViews with unit, course, teaching years and experience.
                                if (tutorInfo.info.jobType.equals("colleage")) {
                                    jobText.setText("在校大学生");
                                    schoolText.setText(tutorInfo.info.jobInfo.colleage.university);
                                    gradeText.setText(tutorInfo.info.jobInfo.colleage.grade);
                                    majorText.setText(tutorInfo.info.jobInfo.colleage.specialty);
                                    honorText.setText(tutorInfo.info.jobInfo.colleage.honor);
                                } else {
                                    jobText.setText("专职教师");
                                    schoolText.setText(tutorInfo.info.jobInfo.fulltime.unit);
                                    gradeText.setText(tutorInfo.info.jobInfo.fulltime.course);
                                    majorText.setText(tutorInfo.info.jobInfo.fulltime.jobAge);
                                    honorText.setText(tutorInfo.info.jobInfo.fulltime.experience);
                                    // The row captions are rewritten only in this branch; the
                                    // student branch keeps whatever the layout defines.
                                    TextView tv1 = (TextView) findViewById(R.id.tv1);
                                    TextView tv2 = (TextView) findViewById(R.id.tv2);
                                    TextView tv3 = (TextView) findViewById(R.id.tv3);
                                    TextView tv4 = (TextView) findViewById(R.id.tv4);
                                    tv1.setText("任职单位：");
                                    tv2.setText("教授课程：");
                                    tv3.setText("教   龄：");
                                    tv4.setText("教学经历：");
                                }
                                // Clearing first means a repeated load replaces the rows instead
                                // of appending to them. Each classRequire entry inflates one row,
                                // in list order, with the cost prefixed by "¥".
                                courseLayout.removeAllViews();
                                for (int i = 0; i < tutorInfo.info.classRequire.size(); i++) {
                                    TutorDeParBean.TutorRequireBean classRequireBean = tutorInfo.info.classRequire.get(i);
                                    View itemView = AppContext.inflateView(R.layout.item_tutor_parent_2);
                                    TextView itemTv1 = (TextView) itemView.findViewById(R.id.tv1);
                                    TextView itemTv2 = (TextView) itemView.findViewById(R.id.tv2);
                                    TextView itemTv3 = (TextView) itemView.findViewById(R.id.tv3);
                                    TextView itemTv4 = (TextView) itemView.findViewById(R.id.tv4);
                                    itemTv1.setText(classRequireBean.grade);
                                    itemTv2.setText(classRequireBean.course);
                                    itemTv3.setText("¥" + classRequireBean.cost);
                                    itemTv4.setText(classRequireBean.timeForClass);
                                    courseLayout.addView(itemView);
                                }
                                // The flag is compared as a string, so any value other than "true"
                                // counts as not followed.
                                if (tutorInfo.info.attentionFlag.equals("true")) {
                                    followButton.setText("已关注");
                                } else {
                                    followButton.setText("+关注");
                                }
                                // The listener reads attentionFlag when clicked rather than when
                                // attached. After toggleFollow flips the flag, the same button
                                // therefore sends the opposite request: "true" cancels, anything
                                // else follows.
                                followButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (tutorInfo.info.attentionFlag.equals("true")) {
                                            toggleFollow(true);
                                        } else {
                                            toggleFollow(false);
                                        }
                                    }
                                });
                                phoneButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        callPhone();
                                    }
                                });
                            } else {
                                ToastUtil.showToast("数据异常");
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast("数据异常");
                        }
                        // This runs after both the success and failure paths, including the catch,
                        // so the overlay is hidden even when parsing fails.
                        AppContext.setViewVisible(loadingLayout, false);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        ToastUtil.showToast("网络异常");
                        AppContext.setViewVisible(loadingLayout, false);
                    }
                });
    }

    /**
     * On API 23 and later without CALL_PHONE, this requests the permission with request code 10
     * and returns. The call then happens in onRequestPermissionsResult, if the permission is
     * granted. Below API 23 the permission is granted at install time, so it dials directly.
     */
    private void callPhone() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(AppContext.getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                //申请权限
                ActivityCompat.requestPermissions(CourseParentsDetailsActivity.this,
                        new String[]{Manifest.permission.CALL_PHONE}, 10);

            } else {
                //有权限，直接拨打电话
                dial();
            }
        } else {
            //系统低于6.0直接执行拨打电话
            dial();
        }
    }

    /**
     * ACTION_CALL places the call directly instead of opening the dialer, which is why CALL_PHONE
     * is required. The number comes from tutorInfo, which is filled by the time the phone listener
     * exists, since loadDetails attaches it only after a successful load.
     */
    private void dial() {
        //拨打电话的意图
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);//设置动作,拨打电话的动作
        //设置拨打电话的号码
        intent.setData(Uri.parse("tel:" + tutorInfo.info.phone));
        //开启打电话的意图
        startActivity(intent);
    }

    /**
     * Only request code 10 is handled here. A denial or an empty result array dials nothing, and
     * every other code is passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dial();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * When isCancel is true, this posts to the cancel endpoint; when false, to the follow
     * endpoint. Both send the same headers and the same "ID" target. On a "success" flag, each
     * branch updates attentionFlag and the button text together, so the next click takes the other
     * branch. On any failure both are left as they were.
     */
    private void toggleFollow(boolean isCancel) {
        if (isCancel) {
            OkGo.post(ApiConfig.SPROUT_BASE_URL + "/zjj/attentionCancle").headers("userID", TutorSession.getTutorUserId())
                    .headers("token", TutorSession.getTutorToken())
                    .headers("zjjType", TutorSession.getTutorType())
                    .tag(this)
                    .params("userID", getIntent().getStringExtra("ID"))
                    .params("zjjType", TutorSession.getTutorType())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            LogUtils.d("tutorqxguanzhu---" + s);
                            try {
                                StateBean cancelBean = JsonUtils.fromJson(s, StateBean.class);
                                if (cancelBean.flag.equals("success")) {
                                    ToastUtil.showToast("取消关注成功");
                                    tutorInfo.info.attentionFlag = "false";
                                    followButton.setText("+关注");
                                } else {
                                    ToastUtil.showToast("取消关注失败");
                                }
                            } catch (Exception e) {
                                ToastUtil.showToast("取消关注失败");
                            }
                        }

                        // A network failure leaves attentionFlag and the button untouched; this
                        // branch reports it through AppContext.showNetworkError rather than a
                        // toast.
                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            AppContext.showNetworkError();
                        }
                    });
        } else {
            OkGo.post(ApiConfig.SPROUT_BASE_URL + "/zjj/attention").headers("userID", TutorSession.getTutorUserId())
                    .headers("token", TutorSession.getTutorToken())
                    .headers("zjjType", TutorSession.getTutorType())
                    .tag(this)
                    .params("userID", getIntent().getStringExtra("ID"))
                    .params("zjjType", TutorSession.getTutorType())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            LogUtils.d("tutorguanzhu---" + s);
                            try {
                                StateBean followBean = JsonUtils.fromJson(s, StateBean.class);
                                if (followBean.flag.equals("success")) {
                                    ToastUtil.showToast("关注成功");
                                    tutorInfo.info.attentionFlag = "true";
                                    followButton.setText("已关注");
                                } else {
                                    ToastUtil.showToast("关注失败");
                                }
                            } catch (Exception e) {
                                ToastUtil.showToast("关注失败");
                            }
                        }

                        // As in the cancel branch, a failed request changes neither attentionFlag
                        // nor the button text.
                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            ToastUtil.showToast("网络异常");
                        }
                    });
        }
    }

}

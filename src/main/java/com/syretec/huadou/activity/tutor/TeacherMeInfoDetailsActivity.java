/*
 * Shows the logged-in tutor's own profile on a two-tab screen, and sends the tutor to
 * TeacherPublishActivity when there is no profile to show. initData finds the views, shows a
 * loading overlay, sets up the tab switching and then calls loadTutorDetail, which requests the
 * profile with the tutor session's credentials. On a "success" reply that has info, the callback
 * fills the header, the job fields and one row per class requirement, and makes the edit button
 * open the publish screen in "edit" mode. On any other reply, or any exception while parsing or
 * binding, it opens the publish screen in "add" mode and finishes. The overlay is hidden after
 * every response and after a network error.
 */
package com.syretec.huadou.activity.tutor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.syretec.huadou.R;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.bean.TutorDeParBean;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.util.TutorSession;
import com.syretec.huadou.view.CircularImage;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 家教本人资料详情页面
 */

public class TeacherMeInfoDetailsActivity extends BaseActivity {
    /**
     * Covers the page from initData until a response or error callback hides it.
     */
    private FrameLayout loadingLayout;
    private LinearLayout infoLayout;
    private LinearLayout courseLayout;
    private TextView tabInfoText;
    private TextView tabCourseText;
    private View tabInfoIndicator;
    private View tabCourseIndicator;

    private CircularImage avatarImage;
    private TextView nameText;
    private TextView addressText;
    private TextView fansCountText;
    private ImageView phoneIcon;
    /**
     * Looked up by the follow-button id but relabeled as an edit button in initData; it only gets
     * a click listener after a successful load.
     */
    private TextView editButton;

    private TextView jobText;
    private TextView schoolText;
    private TextView gradeText;
    private TextView specialtyText;
    private TextView honorText;

    /**
     * Parsed response, null until onSuccess runs; the edit listener reads it later and passes it
     * on as the serializable "data" extra.
     */
    private TutorDeParBean tutorInfo;


    /**
     * Left empty because every view lookup and listener is done in initData.
     */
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
        // Shown before any request is made, so the empty fields stay covered until
        // loadTutorDetail's callbacks hide it.
        AppContext.setViewVisible(loadingLayout, true);
        phoneIcon = (ImageView) findViewById(R.id.tv_phone);
        editButton = (TextView) findViewById(R.id.tv_guanzhu);
        tabInfoText = (TextView) findViewById(R.id.tv_1);
        tabCourseText = (TextView) findViewById(R.id.tv_2);
        tabInfoIndicator = findViewById(R.id.v_1);
        tabCourseIndicator = findViewById(R.id.v_2);
        infoLayout = (LinearLayout) findViewById(R.id.ll_info);
        courseLayout = (LinearLayout) findViewById(R.id.ll_course);

        // Starting state matches what the info-tab listener sets: info label and indicator in the
        // accent color, course ones grey, and only the info layout visible.
        tabInfoText.setTextColor(Color.parseColor("#01AEF0"));
        tabInfoIndicator.setBackgroundColor(Color.parseColor("#01AEF0"));
        tabCourseText.setTextColor(Color.parseColor("#999999"));
        tabCourseIndicator.setBackgroundColor(Color.parseColor("#999999"));
        infoLayout.setVisibility(View.VISIBLE);
        courseLayout.setVisibility(View.GONE);
        tabInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabInfoText.setTextColor(Color.parseColor("#01AEF0"));
                tabInfoIndicator.setBackgroundColor(Color.parseColor("#01AEF0"));
                tabCourseText.setTextColor(Color.parseColor("#999999"));
                tabCourseIndicator.setBackgroundColor(Color.parseColor("#999999"));
                infoLayout.setVisibility(View.VISIBLE);
                courseLayout.setVisibility(View.GONE);
            }
        });
        // Mirror of the info-tab listener; the two must stay in step so that exactly one layout is
        // visible and one tab is highlighted.
        tabCourseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tabCourseText.setTextColor(Color.parseColor("#01AEF0"));
                tabCourseIndicator.setBackgroundColor(Color.parseColor("#01AEF0"));
                tabInfoText.setTextColor(Color.parseColor("#999999"));
                tabInfoIndicator.setBackgroundColor(Color.parseColor("#999999"));
                courseLayout.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.GONE);
            }
        });

        //info
        avatarImage = (CircularImage) findViewById(R.id.iv_img);
        nameText = (TextView) findViewById(R.id.tv_name);
        addressText = (TextView) findViewById(R.id.tv_address);
        fansCountText = (TextView) findViewById(R.id.tv_count);
        //job
        jobText = (TextView) findViewById(R.id.tv_now_job);
        schoolText = (TextView) findViewById(R.id.tv_now_school);
        gradeText = (TextView) findViewById(R.id.tv_now_nianji);
        specialtyText = (TextView) findViewById(R.id.tv_now_zhuanye);
        honorText = (TextView) findViewById(R.id.tv_now_dajiang);

        editButton.setText("+编辑");
        // The phone icon is hidden because this is the tutor's own profile.
        phoneIcon.setVisibility(View.GONE);
        loadTutorDetail();
    }

    private void loadTutorDetail() {
        // GET that sends the session's user id, token and type as headers and the user id again as
        // a query parameter; tag(this) ties the request to this activity so OkGo can cancel it by
        // tag.
        OkGo.get(ApiConfig.SPROUT_BASE_URL + "/zjj/getMyDetail")
                .headers("userID", TutorSession.getTutorUserId())
                .headers("token", TutorSession.getTutorToken())
                .headers("zjjType", TutorSession.getTutorType())
                .tag(this)
                .params("userID", TutorSession.getTutorUserId())
                .execute(new StringCallback()
                {
                    @Override
                    public void onSuccess(String result,
                                          Call call,
                                          Response response) {
                        LogUtils.d("medetails---" + result);
                        try {
                            tutorInfo = JsonUtils.fromJson(result, TutorDeParBean.class);
                            // A null flag throws here and lands in the catch block, so it is
                            // treated like a reply with no profile.
                            if (tutorInfo.flag.equals("success") && tutorInfo.info != null) {
                                Glide.with(AppContext.getContext()).load(tutorInfo.info.iconpath).centerCrop().into(avatarImage);
                                nameText.setText(tutorInfo.info.name);
                                // Joins the two location fields with a dash, e.g. city "X" and
                                // zoon "Y" become "X-Y"; a missing location object throws and
                                // leads to add mode.
                                addressText.setText(tutorInfo.info.location.city + "-" + tutorInfo.info.location.zoon);
                                fansCountText.setText("被关注：" + tutorInfo.info.fansCount);

                                // Only the exact string "colleage" selects the student fields; any
                                // other non-null jobType, including an empty one, uses the
                                // full-time fields.
                                if (tutorInfo.info.jobType.equals("colleage")) {
                                    jobText.setText("在校大学生");
                                    schoolText.setText(tutorInfo.info.jobInfo.colleage.university);
                                    gradeText.setText(tutorInfo.info.jobInfo.colleage.grade);
                                    specialtyText.setText(tutorInfo.info.jobInfo.colleage.specialty);
                                    honorText.setText(tutorInfo.info.jobInfo.colleage.honor);
                                } else {
                                    jobText.setText("专职教师");
                                    schoolText.setText(tutorInfo.info.jobInfo.fulltime.unit);
                                    gradeText.setText(tutorInfo.info.jobInfo.fulltime.course);
                                    specialtyText.setText(tutorInfo.info.jobInfo.fulltime.jobAge);
                                    honorText.setText(tutorInfo.info.jobInfo.fulltime.experience);
                                    // In the full-time case the layout's field labels are replaced
                                    // to match unit, course, teaching age and experience; the
                                    // student case keeps the labels from the layout.
                                    TextView tv1 = (TextView) findViewById(R.id.tv1);
                                    TextView tv2 = (TextView) findViewById(R.id.tv2);
                                    TextView tv3 = (TextView) findViewById(R.id.tv3);
                                    TextView tv4 = (TextView) findViewById(R.id.tv4);
                                    tv1.setText("任职单位：");
                                    tv2.setText("教授课程：");
                                    tv3.setText("教   龄：");
                                    tv4.setText("教学经历：");
                                }
                                // Clears earlier rows before rebuilding, so running the load again
                                // does not duplicate the course list.
                                courseLayout.removeAllViews();
                                // One inflated row per class requirement; an empty list leaves the
                                // course tab blank, and a null list throws and leads to add mode.
                                for (int i = 0; i < tutorInfo.info.classRequire.size(); i++) {
                                    TutorDeParBean.TutorRequireBean bean = tutorInfo.info.classRequire.get(i);
                                    View view = AppContext.inflateView(R.layout.item_tutor_parent_2);
                                    TextView tv1 = (TextView) view.findViewById(R.id.tv1);
                                    TextView tv2 = (TextView) view.findViewById(R.id.tv2);
                                    TextView tv3 = (TextView) view.findViewById(R.id.tv3);
                                    TextView tv4 = (TextView) view.findViewById(R.id.tv4);
                                    tv1.setText(bean.grade);
                                    tv2.setText(bean.course);
                                    // The price is shown with a yuan sign in front, e.g. cost 80
                                    // becomes "¥80".
                                    tv3.setText("¥" + bean.cost);
                                    tv4.setText(bean.timeForClass);
                                    courseLayout.addView(view);
                                }

                                // Set only after a successful bind, so the edit button does
                                // nothing while loading or after an error.
                                editButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(AppContext.getContext(), TeacherPublishActivity.class);
                                        intent.putExtra("type", "edit");
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("data", tutorInfo);
                                        intent.putExtra("bundle", bundle);
                                        startActivity(intent);
                                        // Finishes this screen so it does not stay on the back
                                        // stack showing data from before the edit.
                                        finish();
                                    }
                                });

                            } else {
                                // 尚无资料时跳转到发布页面新建
                                Intent intent = new Intent(AppContext.getContext(), TeacherPublishActivity.class);
                                // The "add" type tells the publish screen to create a profile;
                                // this screen then closes.
                                intent.putExtra("type", "add");
                                startActivity(intent);
                                finish();
                            }
                        } catch (Exception e) {
                            // Any exception in parsing or binding is handled like a reply with no
                            // profile, even if some fields were already filled before the failure.
                            Intent intent = new Intent(AppContext.getContext(), TeacherPublishActivity.class);
                            intent.putExtra("type", "add");
                            startActivity(intent);
                            finish();
                        }
                        // Runs after both branches; in the redirect case the activity is already
                        // finishing.
                        AppContext.setViewVisible(loadingLayout, false);
                    }

                    @Override
                    public void onError(Call call,
                                        Response response, Exception e) {
                        // On a network failure the screen stays open with empty fields behind a
                        // toast, and the edit button has no action.
                        super.onError(call, response, e);
                        ToastUtil.showToast("网络异常");
                        AppContext.setViewVisible(loadingLayout, false);
                    }
                });
    }
}

/*
 * Loads the signed-in user's own profile from the getMyDetail endpoint and shows it on the
 * course-details layout, with the follow label turned into an edit entry and the phone icon
 * hidden. A loading overlay covers the screen from initData until a response arrives. On a success
 * flag it fills in the avatar, name, area, fan count and one row per class requirement, and the
 * edit label then opens ParentPublishActivity in edit mode with the parsed bean. Any other flag,
 * or any exception while parsing or binding, opens that screen in add mode and closes this one.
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
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.util.TutorSession;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.bean.TutorDeTeaBean;
import com.syretec.huadou.view.CircularImage;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

//家长版本:个人信息
public class ParMeDetailsActivity extends BaseActivity {

    private LinearLayout courseContainer;
    private FrameLayout loadingLayout;

    private CircularImage avatarImage; // 头像
    private TextView nameText; // 昵称
    private TextView addressText; // 区域
    private TextView fansCountText; // 被关注数
    private ImageView phoneIcon; // 电话图标
    private TextView followText; // 关注文字

    /**
     * Parsed response, kept in a field so the edit click handler can pass it on after the callback
     * has returned.
     */
    private TutorDeTeaBean tutorDetail;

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
            public void onClick(View view) {
                finish();
            }
        });

        loadingLayout = (FrameLayout) findViewById(R.id.fl_loading);
        // Shown before the request starts; each branch of both callbacks hides it again.
        AppContext.setViewVisible(loadingLayout, true);

        courseContainer = (LinearLayout) findViewById(R.id.ll_course);
        phoneIcon = (ImageView) findViewById(R.id.tv_phone);
        followText = (TextView) findViewById(R.id.tv_guanzhu);
        avatarImage = (CircularImage) findViewById(R.id.iv_img);
        nameText = (TextView) findViewById(R.id.tv_name);
        addressText = (TextView) findViewById(R.id.tv_address);
        fansCountText = (TextView) findViewById(R.id.tv_count);

        // No click listener is attached to this label until a success response has been handled.
        followText.setText("+编辑");
        phoneIcon.setVisibility(View.GONE); // 不显示电话图标

        loadTutorDetail();
    }

    private void loadTutorDetail() {
        // The user id is sent both as a header and as a query parameter, alongside the token and
        // type headers from TutorSession.
        OkGo.get(ApiConfig.BASE_URL + "/zjj/getMyDetail")
                .headers("userID", TutorSession.getTutorUserId())
                .headers("token", TutorSession.getTutorToken())
                .headers("zjjType", TutorSession.getTutorType())
                .tag(this).params("userID", TutorSession.getTutorUserId())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.d("tutordetails---" + s);
                        try {
                            tutorDetail = JsonUtils.fromJson(s, TutorDeTeaBean.class);
                            // Only the exact flag "success" counts as a saved profile; any other
                            // value leads to the add form.
                            if (tutorDetail.flag.equals("success")) {
                                // 已经创建过，1、设置头像
                                Glide.with(AppContext.getContext())
                                        .load(tutorDetail.info.iconpath)
                                        .centerCrop()
                                        .into(avatarImage);
                                // 2.显示昵称、区域、关注人数 以及课程要求
                                nameText.setText(tutorDetail.info.name);
                                // Joins the two location parts with a dash, so city A and zoon B
                                // shows as A-B.
                                addressText.setText(tutorDetail.info.location.city + "-" + tutorDetail.info.location.zoon);
                                fansCountText.setText("被关注：" + tutorDetail.info.fansCount);
                                // 显示课程要求
                                courseContainer.removeAllViews();
                                // Rows are appended in list order into the emptied container, one
                                // inflated row per classRequire entry.
                                for (int i = 0; i < tutorDetail.info.classRequire.size(); i++) {
                                    TutorDeTeaBean.TutorRequireBean bean = tutorDetail.info.classRequire.get(i);
                                    View item = AppContext.inflateView(R.layout.item_tutor_detail_course);
                                    TextView tv1 = (TextView) item.findViewById(R.id.tv1);
                                    TextView tv2 = (TextView) item.findViewById(R.id.tv2);
                                    TextView tv3 = (TextView) item.findViewById(R.id.tv3);
                                    TextView tv4 = (TextView) item.findViewById(R.id.tv4);
                                    TextView tv5 = (TextView) item.findViewById(R.id.tv5);
                                    TextView tv6 = (TextView) item.findViewById(R.id.tv6);
                                    TextView tv7 = (TextView) item.findViewById(R.id.tv7);
                                    TextView tv8 = (TextView) item.findViewById(R.id.tv8);
                                    TextView tv9 = (TextView) item.findViewById(R.id.tv9);

                                    TextView beizhu = (TextView) item.findViewById(R.id.tv10);

                                    tv1.setText(bean.age);
                                    tv2.setText(bean.gender);
                                    tv3.setText(bean.grade);
                                    tv4.setText(bean.course);
                                    tv5.setText(bean.genderRequire);
                                    // Prefixes the cost with the yuan sign, so a cost of 150 shows
                                    // as ¥150.
                                    tv6.setText("¥" + bean.cost);
                                    tv7.setText(bean.timeForClass); // 上课时间
                                    tv8.setText(bean.timeCycle); // 授课周期
                                    tv9.setText(bean.teachMode); // 授课方式

                                    beizhu.setText(bean.remark);

                                    courseContainer.addView(item);
                                }

                                followText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(AppContext.getContext(), ParentPublishActivity.class);
                                        intent.putExtra("type", "edit"); // 编辑还是创建
                                        Bundle bundle = new Bundle(); // 携带已有的数据
                                        // The bean travels inside a Bundle as a Serializable, so
                                        // TutorDeTeaBean and everything it holds must implement
                                        // Serializable.
                                        bundle.putSerializable("data", tutorDetail);
                                        intent.putExtra("bundle", bundle);
                                        startActivity(intent);
                                        // This screen closes after launching the editor, so
                                        // leaving the editor does not return here.
                                        finish();
                                    }
                                });
                            } else {
                                // 未保存，跳转到创建界面
                                Intent intent = new Intent(AppContext.getContext(), ParentPublishActivity.class);
                                intent.putExtra("type", "add");
                                startActivity(intent);
                                finish();
                            }
                        } catch (Exception e) {
                            // Any exception during parsing or binding is handled like a failed
                            // flag, even if some views were already filled in.
                            Intent intent = new Intent(AppContext.getContext(), ParentPublishActivity.class);
                            intent.putExtra("type", "add");
                            startActivity(intent);
                            finish();
                        }
                        // Runs after all three outcomes of the success callback, including both
                        // redirects.
                        AppContext.setViewVisible(loadingLayout, false);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // After a network error the screen stays open without data; the only other
                        // effects are the toast and hiding the overlay.
                        super.onError(call, response, e);
                        ToastUtil.showToast("网络异常");
                        AppContext.setViewVisible(loadingLayout, false);
                    }
                });

    }
}

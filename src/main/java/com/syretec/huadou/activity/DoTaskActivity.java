/*
 * Shows the task centre: on every resume it fetches the user's task list from the coin service,
 * writes reward counts and 已完成 marks into the text views, and keeps one completion flag per task.
 * Tapping a row logs an analytics event and opens that feature, passing its completion flag as an
 * Intent extra so the target screen knows the task state. For kindergarten, recruitment and
 * tutoring, the destination depends on whether the matching session already holds an identity
 * type. An empty type opens the identity-choice screen; otherwise the feature's main family screen
 * opens.
 */
package com.syretec.huadou.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.activity.k12.K12MainActivity;
import com.syretec.huadou.activity.login.LoginActivity;
import com.syretec.huadou.activity.nearkinder.KindChooseIdentityActivity;
import com.syretec.huadou.activity.nearkinder.KindFamilyLocationActivity;
import com.syretec.huadou.activity.recruitment.FamilyRecruitmentActivity;
import com.syretec.huadou.activity.recruitment.RecruitChooseIdentityActivity;
import com.syretec.huadou.activity.toy.FamilyToyActivity;
import com.syretec.huadou.activity.tutor.FamilyTutorActivity;
import com.syretec.huadou.activity.tutor.TutorChooseIdentityActivity;
import com.syretec.huadou.util.UserSession;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.NearKinderSession;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.RecruitSession;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.util.TutorSession;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.bean.TaskInfoBean;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Call;
import okhttp3.Response;

public class DoTaskActivity extends BaseActivity {


    private TextView loginLeaves;//登录任务的红花
    private TextView inviteLeaves;//邀请好友获得的红花
    private TextView kindStatus;//进入幼儿园的完成状态
    private TextView k12Status;//进入k12的完成状态
    private TextView twjStatus;//淘玩具的完成状态
    private TextView fbtStatus;//粉笔头的完成状态
    private TextView zjjStatus;//家教的完成状态


    private LinearLayout kindEntryLayout;//从做任务层级进入幼儿园
    private LinearLayout inviteLayout;//进入邀请好友
    private LinearLayout k12Layout;//进入k12
    private LinearLayout toyLayout;//进入淘玩具
    private LinearLayout fbtLayout;//进入粉笔头
    private LinearLayout tutorLayout;//进入好家教


    /**
     * Holds the last identity type a click handler read from a session; only the kindergarten
     * launch puts it into an Intent.
     */
    private String userType;//用户的身份
    /**
     * The five completion flags start false, and only loadTasks sets them, always to true. Once a
     * task is seen as done, its flag stays true for this activity's life. Click handlers read the
     * flags at tap time, so a tap before the first response passes false.
     */
    private boolean kindDone = false;//幼儿园是否完成任务
    private boolean k12Done = false;//k12是否完成任务
    private boolean toyDone = false;//淘玩具是否完成任务
    private boolean recruitDone = false;//粉笔头是否完成任务
    private boolean tutorDone = false;//家教是否完成任务


    @Override
    protected void initView() {
    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_do_task);
    }

    /**
     * Binds views and click listeners only; task data is fetched by loadTasks, which runs from
     * onResume.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#5C90FF"));
        // The back arrow just finishes this screen, returning to whatever started it.
        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Every row and status view must be looked up before the listeners below are attached, or
        // setOnClickListener would run on a null field.
        kindEntryLayout = (LinearLayout) findViewById(R.id.ll_to_kind);
        inviteLayout = (LinearLayout) findViewById(R.id.ll_to_invite);
        toyLayout = (LinearLayout) findViewById(R.id.ll_to_toy);
        fbtLayout = (LinearLayout) findViewById(R.id.ll_to_fbt);
        k12Layout = (LinearLayout) findViewById(R.id.ll_k12);
        tutorLayout = (LinearLayout) findViewById(R.id.ll_tutor);

        kindStatus = (TextView) findViewById(R.id.tv_isenter_kind);
        k12Status = (TextView) findViewById(R.id.tv_isenter_k12);
        twjStatus = (TextView) findViewById(R.id.tv_isenter_twj);
        fbtStatus = (TextView) findViewById(R.id.tv_isenter_fbt);
        zjjStatus = (TextView) findViewById(R.id.tv_isenter_zjj);


        inviteLeaves = (TextView) findViewById(R.id.tv_invite_leaves);
        loginLeaves = (TextView) findViewById(R.id.tv_login_leaves);
        //从任务中心进入幼儿园
        kindEntryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openKindergarten();
            }
        });

        inviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row sends a startactivity event whose label names the target, then starts
                // the screen; the invite screen gets no completion flag.
                MobclickAgent.onEvent(DoTaskActivity.this, "startactivity", "做任务跳转邀请好友");
                startActivity(new Intent(AppContext.getContext(), InviteActivity.class));
            }
        });
        k12Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(DoTaskActivity.this, "startactivity", "做任务跳转k12");
                Intent intent = new Intent(AppContext.getContext(), K12MainActivity.class);
                // The flag is copied at tap time, so it reflects the latest loadTasks response.
                // For example, after a response marks task 005 finished, k12Done is true and
                // K12MainActivity receives isK12OK=true.
                intent.putExtra("isK12OK", k12Done);
                startActivity(intent);
            }
        });
        toyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(DoTaskActivity.this, "startactivity", "做任务跳转淘玩具");
                Intent intent = new Intent(AppContext.getContext(), FamilyToyActivity.class);
                intent.putExtra("isToyOK", toyDone);
                startActivity(intent);
            }
        });
        fbtLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(DoTaskActivity.this, "startactivity", "做任务跳转粉笔头");
                // The analytics event is sent here rather than inside openRecruitment, which only
                // chooses and starts the destination.
                openRecruitment();
            }
        });
        tutorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(DoTaskActivity.this, "startactivity", "做任务跳转好家教");
                // TextUtils.isEmpty treats both null and an empty string as no stored tutor type.
                // Both branches pass the same isTurorOK extra and differ only in the screen they
                // start.
                if (TextUtils.isEmpty(TutorSession.getTutorType())) {
                    Intent intent = new Intent(AppContext.getContext(), TutorChooseIdentityActivity.class);
                    intent.putExtra("isTurorOK", tutorDone);
                    startActivity(intent);
                } else {
                    userType = TutorSession.getTutorType();
                    Intent intent = new Intent(AppContext.getContext(), FamilyTutorActivity.class);
                    intent.putExtra("isTurorOK", tutorDone);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * 加载taskInfo
     */
    private void loadTasks() {
        // GET request carrying the userID and token headers from UserSession. It is tagged with
        // this activity so OkGo can cancel it by that tag. The body is parsed as TaskInfoBean.
        OkGo.get(ApiConfig.COIN_BASE_URL + "/2/xddCoin/getMyTask")
                .headers("userID", UserSession.getUserId())
                .headers("token", UserSession.getToken()).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String response, Call call, Response httpResponse) {
                try {
                    LogUtils.d("getMytask---"+ response);
                    TaskInfoBean taskInfoBean = JsonUtils.fromJson(response, TaskInfoBean.class);
                    // Any exception here, such as a null flag, a null task list or a malformed
                    // body, ends in the catch, which says the data is wrong.
                    if (taskInfoBean.flag.equals("success")){
                        // Each task entry is matched by taskID, so entries may arrive in any
                        // order; IDs not listed below are skipped.
                        for (int i = 0; i < taskInfoBean.task.size(); i++){
                            if (taskInfoBean.task.get(i).taskID.equals("002")){
                                // Reward counts are padded with a space on each side, so leaves 5
                                // shows as " 5 ".
                                loginLeaves.setText(" " +taskInfoBean.task.get(i).leaves+" ");
                            } else if (taskInfoBean.task.get(i).taskID.equals("003")){//邀请好友的红花
                                inviteLeaves.setText(" "+taskInfoBean.task.get(i).leaves+ " ");
                            } else if (taskInfoBean.task.get(i).taskID.equals("004")){//进入幼儿园的状态
                                // Only the exact string "true" counts as finished. Anything else
                                // leaves the status text and flag as they were, so a task shown as
                                // done never reverts on screen.
                                if (taskInfoBean.task.get(i).finish.equals("true")){
                                    kindStatus.setText("已完成");
                                    kindDone = true;
                                }
                            } else if (taskInfoBean.task.get(i).taskID.equals("005")){//进入k12
                                if (taskInfoBean.task.get(i).finish.equals("true")){
                                    k12Status.setText("已完成");
                                    k12Done = true;
                                }
                            } else if (taskInfoBean.task.get(i).taskID.equals("006")){//进入淘玩具
                                if (taskInfoBean.task.get(i).finish.equals("true")){
                                    twjStatus.setText("已完成");
                                    toyDone = true;
                                }
                            } else if (taskInfoBean.task.get(i).taskID.equals("007")){//进入粉笔头
                                if (taskInfoBean.task.get(i).finish.equals("true")){
                                    fbtStatus.setText("已完成");
                                    recruitDone = true;
                                }
                            } else if (taskInfoBean.task.get(i).taskID.equals("008")){//家教
                                if (taskInfoBean.task.get(i).finish.equals("true")){
                                    zjjStatus.setText("已完成");
                                    tutorDone = true;
                                }
                            }
                        }

                    } else {//tokenOutDate
                        // Only the tokenOutDate message is acted on: the stored session is cleared
                        // and the login screen opened. Any other failure message is ignored
                        // without feedback.
                        if (taskInfoBean.message.equals("tokenOutDate")) {
                            UserSession.clear();
                            startActivity(new Intent(AppContext.getContext(), LoginActivity.class));
                        }
                    }
                } catch (Exception e) {
                    ToastUtil.showToast("数据异常");
                }

            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Transport failures only show a toast; the views and flags keep whatever the last
                // successful load set.
                ToastUtil.showToast("网络异常");

            }
        });
    }

    /**
     * 从任务中心进入幼儿园
     */

    private void openKindergarten() {
        // The event is logged before the destination is chosen, so it is counted whichever screen
        // opens.
        MobclickAgent.onEvent(this, "startactivity", "做任务跳转幼儿园");

        // When a type is stored, the location screen also receives it under userType; the identity
        // screen does not get it.
        if (TextUtils.isEmpty(NearKinderSession.getType())) {
            //为空时，跳转到KindChooseIdentityActivity 让用户选择 类型
            Intent intent = new Intent(AppContext.getContext(), KindChooseIdentityActivity.class);
            intent.putExtra("isKindOK", kindDone);
            startActivity(intent);
        } else {
            userType = NearKinderSession.getType();

            Intent intent = new Intent(AppContext.getContext(), KindFamilyLocationActivity.class);
            intent.putExtra("userType", userType);
            intent.putExtra("isKindOK", kindDone);
            startActivity(intent);
        }

    }

    /**
     * 从任务中心进入粉笔头
     */
    private void openRecruitment() {
        // Same choice as openKindergarten but keyed on RecruitSession. The completion flag goes
        // under isRecruitmentOK to either screen, and the stored type is not passed.
        if (TextUtils.isEmpty(RecruitSession.getType())) {
            Intent intent = new Intent(AppContext.getContext(), RecruitChooseIdentityActivity.class);
            intent.putExtra("isRecruitmentOK", recruitDone);
            startActivity(intent);
        } else {
            userType = RecruitSession.getType();
            Intent intent = new Intent(AppContext.getContext(), FamilyRecruitmentActivity.class);
            intent.putExtra("isRecruitmentOK", recruitDone);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes rewards and statuses when the user comes back from a
        // task screen where the task may have been completed.
        loadTasks();
    }
}

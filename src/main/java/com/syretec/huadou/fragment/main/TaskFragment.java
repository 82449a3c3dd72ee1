/*
 * Shows a task screen where each row opens a feature and displays progress fetched from the coin
 * service. onCreateView inflates the layout, binds the rows and status labels, and wires click
 * handlers. loadTasks fills in the leaves counts and the "已完成" labels, and sets five completion
 * flags. The click handlers pass those flags as intent extras, so each flag stays false until a
 * successful loadTasks reply has set it. The kindergarten, recruitment and tutor rows first check
 * a session type and go to an identity-choice screen when it is empty.
 */
package com.syretec.huadou.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.activity.InviteActivity;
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
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.bean.TaskInfoBean;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;

import okhttp3.Call;
import okhttp3.Response;

public class TaskFragment extends Fragment {
    private LinearLayout kindLayout, k12Layout, inviteLayout, toyLayout, fbtLayout, tutorLayout;
    private TextView kindStatusText, k12StatusText, toyStatusText, fbtStatusText, zjjStatusText,
            inviteLeavesText, loginLeavesText;
    /**
     * Holds the last session type read by openKindGarden, openRecruitment or the tutor handler;
     * only openKindGarden puts it into an intent.
     */
    private String userType;
    /**
     * The completion flags start false and loadTasks only ever sets them to true, so a task once
     * reported finished stays finished for this fragment instance.
     */
    private boolean kindFinished = false;
    private boolean k12Finished = false;
    private boolean toyFinished = false;
    private boolean recruitFinished = false;
    private boolean tutorFinished = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so its root layout params from XML are not
        // resolved against the container.
        View view = inflater.inflate(R.layout.fragment_main_task, null);
        kindLayout = (LinearLayout) view.findViewById(R.id.ll_to_kind);
        inviteLayout = (LinearLayout) view.findViewById(R.id.ll_to_invite);
        toyLayout = (LinearLayout) view.findViewById(R.id.ll_to_toy);
        fbtLayout = (LinearLayout) view.findViewById(R.id.ll_to_fbt);
        k12Layout = (LinearLayout) view.findViewById(R.id.ll_k12);
        tutorLayout = (LinearLayout) view.findViewById(R.id.ll_tutor);
        kindStatusText = (TextView) view.findViewById(R.id.tv_isenter_kind);
        k12StatusText = (TextView) view.findViewById(R.id.tv_isenter_k12);
        toyStatusText = (TextView) view.findViewById(R.id.tv_isenter_twj);
        fbtStatusText = (TextView) view.findViewById(R.id.tv_isenter_fbt);
        zjjStatusText = (TextView) view.findViewById(R.id.tv_isenter_zjj);
        inviteLeavesText = (TextView) view.findViewById(R.id.tv_invite_leaves);
        loginLeavesText = (TextView) view.findViewById(R.id.tv_login_leaves);

        //附近幼儿园
        kindLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openKindGarden();
            }
        });

        //邀请好友
        inviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(getActivity(), "startactivity", "做任务跳转邀请好友");
                Intent intent = new Intent(AppContext.getContext(), InviteActivity.class);
                startActivity(intent);
            }
        });

        //K12
        k12Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(getActivity(), "startactivity", "做任务跳转k12");
                Intent intent = new Intent(AppContext.getContext(), K12MainActivity.class);
                // The flag reflects only the last successful loadTasks reply; before one arrives,
                // false is sent.
                intent.putExtra("isK12OK", k12Finished);
                startActivity(intent);
            }
        });

        //淘玩具
        toyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(getActivity(), "startactivity", "做任务跳转淘玩具");
                Intent intent = new Intent(AppContext.getContext(), FamilyToyActivity.class);
                intent.putExtra("isToyOK", toyFinished);
                startActivity(intent);
            }
        });

        //粉笔头
        fbtLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(getActivity(), "startactivity", "做任务跳转粉笔头");
                openRecruitment();
            }
        });

        //好家教
        tutorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(getActivity(), "startactivity", "做任务跳转好家教");
                // TextUtils.isEmpty treats both null and "" as empty. Either case sends the user
                // to choose an identity first; otherwise the user goes straight to the family
                // tutor screen. Both targets get the flag under the same "isTurorOK" key.
                if (TextUtils.isEmpty(TutorSession.getTutorType())) {
                    Intent intent = new Intent(AppContext.getContext(), TutorChooseIdentityActivity.class);
                    intent.putExtra("isTurorOK", tutorFinished);
                    startActivity(intent);
                } else {
                    userType = TutorSession.getTutorType();
                    Intent intent = new Intent(AppContext.getContext(), FamilyTutorActivity.class);
                    intent.putExtra("isTurorOK", tutorFinished);
                    startActivity(intent);
                }

            }
        });
        return view;
    }


    /**
     * 加载任务
     */
    public void loadTasks() {
        // Sends the userID and token headers from UserSession and tags the request with this
        // fragment. The reply handler writes to the bound views, so this must only run after
        // onCreateView; otherwise the first write throws and the catch drops the whole reply.
        OkGo.get(ApiConfig.COIN_BASE_URL + "/2/xddCoin/getMyTask")
                .headers("userID", UserSession.getUserId())
                .headers("token", UserSession.getToken())
                .tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                try {
                    LogUtils.d("getMytask---"+s);
                    // Any parse failure or missing field throws inside the try, and the empty
                    // catch ignores it, leaving the labels and flags as they were.
                    final TaskInfoBean bean = JsonUtils.fromJson(s, TaskInfoBean.class);
                    if (bean.flag.equals("success")) {
                        // Each entry is matched by taskID. "002" and "003" set the login and
                        // invite leaves counts, padded with a space on each side, and "004" to
                        // "008" each mark one row done. Unknown IDs are skipped. For example,
                        // {taskID:"006", finish:"true"} sets the toy label to "已完成" and
                        // toyFinished to true.
                        for (int i = 0; i < bean.task.size(); i++) {

                            if (bean.task.get(i).taskID.equals("002")) {
                                loginLeavesText.setText(" " + bean.task.get(i).leaves + " ");
                            } else if(bean.task.get(i).taskID.equals("003")){
                                inviteLeavesText.setText(" " + bean.task.get(i).leaves + " ");

                            }else if(bean.task.get(i).taskID.equals("004")){
                                // A finish value other than the string "true" leaves the label and
                                // flag untouched rather than clearing them.
                                if (bean.task.get(i).finish.equals("true")){
                                    kindStatusText.setText("已完成");
                                    kindFinished = true;
                                }
                            }else if(bean.task.get(i).taskID.equals("005")){
                                if (bean.task.get(i).finish.equals("true")) {
                                    k12StatusText.setText("已完成");
                                    k12Finished = true;
                                }
                            }else if(bean.task.get(i).taskID.equals("006")){
                                if (bean.task.get(i).finish.equals("true")){
                                    toyStatusText.setText("已完成");
                                    toyFinished = true;
                                }
                            }else if(bean.task.get(i).taskID.equals("007")){
                                if (bean.task.get(i).finish.equals("true")){
                                    fbtStatusText.setText("已完成");
                                    recruitFinished = true;
                                }
                            }else if(bean.task.get(i).taskID.equals("008")){
                                if (bean.task.get(i).finish.equals("true")){
                                    zjjStatusText.setText("已完成");
                                    tutorFinished = true;
                                }
                            }
                        }


                    } else if(bean.message.equals("tokenOutDate")){
                        UserSession.clear();
                        Intent intent = new Intent(AppContext.getContext(), LoginActivity.class);
                        startActivity(intent);
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // A network error only shows a toast; the labels keep their previous text.
                ToastUtil.showToast("网络异常");
            }
        });
    }

    /**
     * This method logs its own analytics event, while openRecruitment relies on its caller for
     * that. An empty kindergarten type leads to the identity choice with just the completion flag;
     * otherwise the location screen also receives the type as "userType".
     */
    private void openKindGarden() {
        MobclickAgent.onEvent(getActivity(), "startactivity", "做任务跳转幼儿园");
        if (TextUtils.isEmpty(NearKinderSession.getType())) {
            Intent intent = new Intent(AppContext.getContext(), KindChooseIdentityActivity.class);
            intent.putExtra("isKindOK", kindFinished);
            startActivity(intent);
        } else {
            userType = NearKinderSession.getType();
            Intent intent = new Intent(AppContext.getContext(), KindFamilyLocationActivity.class);
            intent.putExtra("userType", userType);
            intent.putExtra("isKindOK", kindFinished);
            startActivity(intent);
        }
    }

    /**
     * Uses the same branching as the tutor handler, but on RecruitSession's type; both targets
     * receive recruitFinished under "isRecruitmentOK".
     */
    private void openRecruitment() {
        if (TextUtils.isEmpty(RecruitSession.getType())) {
            Intent intent = new Intent(AppContext.getContext(), RecruitChooseIdentityActivity.class);
            intent.putExtra("isRecruitmentOK", recruitFinished);
            startActivity(intent);
        } else {
            userType = RecruitSession.getType();
            Intent intent = new Intent(AppContext.getContext(), FamilyRecruitmentActivity.class);
            intent.putExtra("isRecruitmentOK", recruitFinished);
            startActivity(intent);
        }
    }
}

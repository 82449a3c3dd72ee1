/*
 * Shows the user's name and five rows that open the harvest list, invite, settings, tasks and
 * assets screens, each after logging an analytics event. All views are looked up and wired in
 * onCreateView, which ends by calling refreshName. refreshName is public and rereads the name from
 * UserSession on every call.
 */
package com.syretec.huadou.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.activity.DoTaskActivity;
import com.syretec.huadou.activity.InviteActivity;
import com.syretec.huadou.activity.MyLeavesListActivity;
import com.syretec.huadou.activity.MyPriceActivity;
import com.syretec.huadou.activity.SettingActivity;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.UserSession;
import com.umeng.analytics.MobclickAgent;

/**
 * 个人信息概要
 */
public class MeFragment extends Fragment {
    // 返回的箭头
    private ImageView returnImage;
    /**
     * Assigned in onCreateView and rewritten by each refreshName call.
     */
    private TextView nameText;
    // 我的收成
    private LinearLayout myLeavesLayout;
    // 邀请好友
    private LinearLayout inviteLayout;
    // 设置
    private LinearLayout settingLayout;
    // 我的资产
    private LinearLayout moneyLayout;
    // 我的任务
    private LinearLayout taskLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Each view creation looks the views up again and replaces the field references and
        // listeners.
        View rootView = inflater.inflate(R.layout.fragment_main_me, null);

        returnImage = (ImageView) rootView.findViewById(R.id.iv_return);
        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        myLeavesLayout = (LinearLayout) rootView.findViewById(R.id.ll_myleaves);
        inviteLayout = (LinearLayout) rootView.findViewById(R.id.ll_invite);
        settingLayout = (LinearLayout) rootView.findViewById(R.id.ll_setting);
        taskLayout = (LinearLayout) rootView.findViewById(R.id.ll_mytask);
        moneyLayout = (LinearLayout) rootView.findViewById(R.id.ll_mymoney);

        // Every row follows one pattern: log event id startactivity with a row-specific label
        // through MobclickAgent, then start the target activity with AppContext's context.
        myLeavesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "startactivity", "主页个人跳转我的收成");
                startActivity(new Intent(AppContext.getContext(), MyLeavesListActivity.class));
            }
        });
        inviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "startactivity", "主页个人跳转邀请好友");
                startActivity(new Intent(AppContext.getContext(), InviteActivity.class));
            }
        });
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "startactivity", "主页个人跳转设置");
                startActivity(new Intent(AppContext.getContext(), SettingActivity.class));
            }
        });
        taskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "startactivity", "主页个人跳转做任务");
                startActivity(new Intent(AppContext.getContext(), DoTaskActivity.class));
            }
        });
        moneyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "startactivity", "主页个人跳转我的资产");
                startActivity(new Intent(AppContext.getContext(), MyPriceActivity.class));
            }
        });

        // 赋值
        refreshName();
        return rootView;
    }

    /**
     * 刷新昵称
     */
    public void refreshName() {
        // Requires onCreateView to have run, since nameText is only assigned there. Because each
        // call rereads UserSession, calling it after the name changes updates the shown text.
        nameText.setText(UserSession.getUserName());
    }
}

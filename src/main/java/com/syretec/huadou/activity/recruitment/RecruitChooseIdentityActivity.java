/*
 * Lets the user pick one of two identities before entering recruitment. Tapping an icon highlights
 * its label and records "interview" or "employ". Confirming stores that value with
 * RecruitSession.setType and opens FamilyRecruitmentActivity anew, forwarding the isRecruitmentOK
 * flag this screen was started with.
 */
package com.syretec.huadou.activity.recruitment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.RecruitSession;
import com.syretec.huadou.util.ToastUtil;

public class RecruitChooseIdentityActivity extends BaseActivity {

    private ImageView momIcon;
    private TextView momText;
    private ImageView teacherIcon;
    private TextView teacherText;
    private TextView okButton;

    /**
     * Stays empty until an icon is tapped, and the confirm button refuses to continue while it is
     * empty.
     */
    private String selectedIdentity = "";

    private boolean recruitmentOk = false;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void initView() {

        AppContext.setStatusBarColor(RecruitChooseIdentityActivity.this, Color.parseColor("#85DDDE"));
        // Defaults to false when the extra is absent; the value is passed on unchanged at confirm.
        recruitmentOk = getIntent().hasExtra("isRecruitmentOK") ? getIntent().getBooleanExtra("isRecruitmentOK", false) : false;
    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_re_choose_identity);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void initData(Bundle savedInstanceState) {

        AppContext.setStatusBarColor(RecruitChooseIdentityActivity.this, Color.parseColor("#85DDDE"));

        momIcon = (ImageView) findViewById(R.id.iv_mom);
        momText = (TextView) findViewById(R.id.tv_mom);
        teacherIcon = (ImageView) findViewById(R.id.iv_teacher);
        teacherText = (TextView) findViewById(R.id.tv_teacher);
        okButton = (TextView) findViewById(R.id.tv_ok);

        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        momIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen label is drawn in the accent color and the other in grey, so only one
                // option looks selected at a time.
                momText.setTextColor(Color.parseColor("#85DDDE"));
                teacherText.setTextColor(Color.parseColor("#999999"));

                selectedIdentity = "interview";
            }
        });
        teacherIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                momText.setTextColor(Color.parseColor("#999999"));
                teacherText.setTextColor(Color.parseColor("#85DDDE"));

                selectedIdentity = "employ";
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is stored or started until an identity has been chosen.
                if (TextUtils.isEmpty(selectedIdentity)) {
                    ToastUtil.showToast("请选择身份");
                } else {

                    // finish only marks this screen to close, so the rest of the handler still
                    // runs.
                    finish();

                    RecruitSession.setType(selectedIdentity);

                    // AppContext.finishActivity is called for FamilyRecruitmentActivity before a
                    // new instance is started, after the new type is already in the session.
                    AppContext.finishActivity(FamilyRecruitmentActivity.class);

                    Intent intent = new Intent(AppContext.getContext(), FamilyRecruitmentActivity.class);
                    intent.putExtra("isRecruitmentOK", recruitmentOk);
                    startActivity(intent);
                }
            }
        });
    }
}

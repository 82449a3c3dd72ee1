/*
 * Lets the user choose between the parent and teacher tutor roles and then reopens
 * FamilyTutorActivity under that role. initData preselects the role stored in TutorSession,
 * falling back to teacher when none is stored. Both role icons rewrite the same four views plus
 * the identity field, so exactly one role looks selected. The confirm button saves identity to
 * TutorSession and passes along the isTurorOK flag that initView read from the launching intent.
 */
package com.syretec.huadou.activity.tutor;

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
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.util.TutorSession;

/**
 * 家教-选择家长/老师身份
 */

public class TutorChooseIdentityActivity extends BaseActivity {
    private ImageView ivMom;
    private TextView tvMom;
    private ImageView ivTeacher;
    private TextView tvTeacher;
    private TextView tvOk;
    /**
     * Holds "teacher" or "parents", the value later saved with TutorSession.setTutorType; every
     * branch in initData assigns one of them before any click listener can fire.
     */
    private String identity = "";
    /**
     * Stays false unless the launching intent carries the isTurorOK extra; the confirm button
     * forwards it unchanged to the new FamilyTutorActivity.
     */
    private boolean isTutorOk = false;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void initView() {
        AppContext.setStatusBarColor(TutorChooseIdentityActivity.this, Color.parseColor("#01AEF0"));
        if (getIntent().hasExtra("isTurorOK")) {
            isTutorOk = getIntent().getBooleanExtra("isTurorOK", false);
        }
    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_tutor_choose_identity);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void initData(Bundle bundle) {
        AppContext.setStatusBarColor(TutorChooseIdentityActivity.this, Color.parseColor("#01AEF0"));
        ivMom = (ImageView) findViewById(R.id.iv_mom);
        tvMom = (TextView) findViewById(R.id.tv_mom);
        ivTeacher = (ImageView) findViewById(R.id.iv_teacher);
        tvTeacher = (TextView) findViewById(R.id.tv_teacher);
        tvOk = (TextView) findViewById(R.id.tv_ok);

        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // TextUtils.isEmpty treats both null and "" as no stored role, which is shown as teacher;
        // in the else branch the value is known to be non-null, so equals can be called on it
        // without a null check.
        if (TextUtils.isEmpty(TutorSession.getTutorType())) {
            tvMom.setTextColor(Color.parseColor("#999999"));
            tvTeacher.setTextColor(Color.parseColor("#01AEF0"));
            ivMom.setImageResource(R.drawable.zgh_image_parent_default);
            ivTeacher.setImageResource(R.drawable.zgh_image_teacher_selected);
            identity = "teacher";
        } else {
            if (TutorSession.getTutorType().equals("teacher")) {
                tvMom.setTextColor(Color.parseColor("#999999"));
                tvTeacher.setTextColor(Color.parseColor("#01AEF0"));
                ivMom.setImageResource(R.drawable.zgh_image_parent_default);
                ivTeacher.setImageResource(R.drawable.zgh_image_teacher_selected);
                identity = "teacher";
            } else {
                tvMom.setTextColor(Color.parseColor("#01AEF0"));
                tvTeacher.setTextColor(Color.parseColor("#999999"));
                ivMom.setImageResource(R.drawable.zgh_image_parent_selected);
                ivTeacher.setImageResource(R.drawable.zgh_image_teacher_default);
                identity = "parents";
            }
        }

        // Selecting a role always resets the other role's text colour and image, so tapping the
        // already selected icon leaves the screen unchanged.
        ivMom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvMom.setTextColor(Color.parseColor("#01AEF0"));
                tvTeacher.setTextColor(Color.parseColor("#999999"));
                ivMom.setImageResource(R.drawable.zgh_image_parent_selected);
                ivTeacher.setImageResource(R.drawable.zgh_image_teacher_default);
                identity = "parents";
            }
        });

        ivTeacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvMom.setTextColor(Color.parseColor("#999999"));
                tvTeacher.setTextColor(Color.parseColor("#01AEF0"));
                ivMom.setImageResource(R.drawable.zgh_image_parent_default);
                ivTeacher.setImageResource(R.drawable.zgh_image_teacher_selected);
                identity = "teacher";
            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because every initData path assigns identity, this toast shows only if that
                // assignment never happened.
                if (TextUtils.isEmpty(identity)) {
                    ToastUtil.showToast("请选择身份");
                } else {
                    // finish only schedules this screen to close, so the following lines still
                    // run: the role is saved, AppContext is asked to close FamilyTutorActivity,
                    // and a new instance is started with the forwarded flag.
                    finish();
                    TutorSession.setTutorType(identity);
                    AppContext.finishActivity(FamilyTutorActivity.class);
                    Intent intent = new Intent(AppContext.getContext(), FamilyTutorActivity.class);
                    intent.putExtra("isTurorOK", isTutorOk);
                    startActivity(intent);
                }
            }
        });
    }
}

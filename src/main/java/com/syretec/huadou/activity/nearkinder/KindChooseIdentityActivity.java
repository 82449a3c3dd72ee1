/*
 * Lets the user choose between two identities, stored as userType "mom" or "master", before
 * entering the location screen. Tapping an icon highlights its label in the accent color and greys
 * out the other. Confirming without a choice only shows a toast. Confirming with a choice closes
 * this screen and any open KindFamilyLocationActivity, then starts a new one with userType and the
 * isKindOK flag.
 */
package com.syretec.huadou.activity.nearkinder;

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
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.base.BaseActivity;

public class KindChooseIdentityActivity extends BaseActivity {

    private TextView okText;
    private ImageView momIcon, teacherIcon;
    private TextView momText, teacherText;
    /**
     * Empty means nothing has been chosen yet; the confirm button checks for this.
     */
    private String userType = "";
    /**
     * Defaults to false when the isKindOK extra is absent, and is passed on unchanged to the
     * location screen.
     */
    private boolean kindOk = false;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initView() {
        AppContext.setStatusBarColor(this, Color.parseColor("#fff7c317"));
        if (getIntent().hasExtra("isKindOK")) {
            kindOk = getIntent().getBooleanExtra("isKindOK", false);
        }
    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_choose_identity);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        momIcon = (ImageView) findViewById(R.id.iv_mom);
        momText = (TextView) findViewById(R.id.tv_mom);
        teacherIcon = (ImageView) findViewById(R.id.iv_teacher);
        teacherText = (TextView) findViewById(R.id.tv_teacher);
        okText = (TextView) findViewById(R.id.tv_ok);

        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        momIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is shown only by label color, #fff7c317 for the chosen identity and
                // #999999 for the other; the last tap wins.
                momText.setTextColor(Color.parseColor("#fff7c317"));
                teacherText.setTextColor(Color.parseColor("#999999"));
                userType = "mom";
            }
        });
        teacherIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                momText.setTextColor(Color.parseColor("#999999"));
                teacherText.setTextColor(Color.parseColor("#fff7c317"));
                userType = "master";
            }
        });

        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(userType)) {
                    ToastUtil.showToast("请选择身份");
                } else {
                    // An existing location screen is finished before the new one starts, so the
                    // only instance left logs in with the newly chosen userType.
                    finish();
                    AppContext.finishActivity(KindFamilyLocationActivity.class);
                    Intent intent = new Intent(AppContext.getContext(), KindFamilyLocationActivity.class);
                    intent.putExtra("userType", userType);
                    intent.putExtra("isKindOK", kindOk);
                    startActivity(intent);
                }
            }
        });
    }



}

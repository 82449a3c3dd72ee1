/*
 * Shows the rules screen opened from the price page, sets its status bar color and closes when the
 * return icon is tapped.
 */
package com.syretec.huadou.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;

import com.syretec.huadou.R;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.util.AppContext;

public class RegularActivity extends BaseActivity {

    @Override
    protected void initView() {

    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_regular);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#696BFA"));
        // The return icon only finishes this activity, which returns to the screen that opened it.
        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

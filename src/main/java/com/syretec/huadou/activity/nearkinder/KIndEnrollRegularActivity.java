/*
 * Shows a fixed layout with no data of its own: it sets the status bar color and makes the return
 * icon close the screen.
 */
package com.syretec.huadou.activity.nearkinder;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;

import com.syretec.huadou.R;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.base.BaseActivity;

public class KIndEnrollRegularActivity extends BaseActivity {

    @Override
    protected void initView() {

    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_enroll_regular);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData(Bundle savedInstanceState) {
        // The eight-digit color is read by Color.parseColor as #AARRGGBB, so the first byte is the
        // alpha.
        AppContext.setStatusBarColor(this, Color.parseColor("#fff7c317"));
        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

/*
 * Shows one of two panels chosen by the "state" extra. The exact value "fail" shows the failure
 * panel, and any other value shows the success panel filled with order details from further
 * extras. Click listeners are attached only to the views of the panel that is shown, and each of
 * them just closes the activity.
 */
package com.syretec.huadou.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.util.AppContext;

public class PayResultActivity extends BaseActivity {

    private View failView;
    private View successView;

    @Override
    protected void initView() {
    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_pay_result);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData(Bundle savedInstanceState) {
        failView = findViewById(R.id.ll_fail_view);
        successView = findViewById(R.id.ll_success_view);
        // The caller must supply "state", because equals is called on it directly.
        String state = getIntent().getStringExtra("state");//支付失败or充值成功
        if (state.equals("fail")) {
//            支付失败
            AppContext.setStatusBarColor(this, Color.parseColor("#5C90FF"));
            showFailView();
        } else {
//            充值成功
            AppContext.setStatusBarColor(this, Color.parseColor("#f25971FA"));
            showSuccessView();
        }
    }

    //显示支付失败
    private void showFailView() {
        // The hidden panel is set to GONE so that it takes up no layout space.
        failView.setVisibility(View.VISIBLE);
        successView.setVisibility(View.GONE);
        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_finish_topay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //显示支付成功
    private void showSuccessView() {
        failView.setVisibility(View.GONE);
        successView.setVisibility(View.VISIBLE);
        findViewById(R.id.iv_return1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_finish_toseemyprice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvPrice, tvOrderNum, tvPayWay, tvTime;
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvOrderNum = (TextView) findViewById(R.id.tv_order_num);
        tvPayWay = (TextView) findViewById(R.id.tv_pay_way);
        tvTime = (TextView) findViewById(R.id.tv_time);
        // All four details arrive as string extras, and only the price gets a "¥" prefix.
        String orderNum = getIntent().getStringExtra("order_num");
        String price = getIntent().getStringExtra("price");
        String time = getIntent().getStringExtra("time");
        String payway = getIntent().getStringExtra("payway");
        tvPrice.setText("¥" + price);
        tvOrderNum.setText(orderNum);
        tvPayWay.setText(payway);
        // Expects at least 14 characters laid out as yyyyMMddHHmmss: characters 0-3 become the
        // year, 4-5 the month, 6-7 the day, and 8-13 the hours, minutes and seconds separated by
        // colons.
        tvTime.setText(time.substring(0, 4) + "年" + time.substring(4, 6) + "月" + time.substring(6, 8) + "日" + " " + time.substring(8, 10) + ":" + time.substring(10, 12) + ":" + time.substring(12, 14));
    }
}

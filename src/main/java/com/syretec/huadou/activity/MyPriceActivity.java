/*
 * Shows the user's coin total and remaining bean count from the assets endpoint, and enables a buy
 * button based on those numbers. initData wires the buttons and shows the loading overlay.
 * onResume fetches again each time the screen returns, so the counts are redrawn after leaving and
 * coming back. The request callback stores the parsed bean, writes both counts and sets isBuyHdou
 * and the button colors. The buy click reads that shared state and passes four bean fields on to
 * WXPayEntryActivity.
 */
package com.syretec.huadou.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.bean.MyAssetsBean;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.util.UserSession;
import com.syretec.huadou.wxapi.WXPayEntryActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 花豆价格
 */
public class MyPriceActivity extends BaseActivity {

    private TextView tvSeeDetails;
    private TextView tvHuadouCount;
    private TextView tvBuyHuadou;
    /**
     * Holds the last successful response; the buy button reads its fields, so it must be set
     * before isBuyHdou turns true.
     */
    private MyAssetsBean assetsBean;
    private FrameLayout flLoading;
    private TextView tvShengyuCount;
    /**
     * Stays false until a response with flag "success" arrives; while it is false, taps on the buy
     * button do nothing.
     */
    private boolean isBuyHdou = false;

    @Override
    protected void initView() {

    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_my_money);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#5C90FF"));
        flLoading = (FrameLayout) findViewById(R.id.fl_loading);
        AppContext.setViewVisible(flLoading, true);
        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_regular).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppContext.getContext(), RegularActivity.class);
                startActivity(intent);
            }
        });
        tvSeeDetails = (TextView) findViewById(R.id.tv_see_details);
        tvHuadouCount = (TextView) findViewById(R.id.tv_huadou_count);
        tvBuyHuadou = (TextView) findViewById(R.id.tv_buy_huadou);
        tvShengyuCount = (TextView) findViewById(R.id.tv_shengyu_count);
//        点击查看详情
        tvSeeDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppContext.getContext(), AllOrdersActivity.class);
                startActivity(intent);
            }
        });

        tvBuyHuadou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps made before the first successful load, and taps made after a load
                // that found no remaining beans or a coin total at the ceiling.
                if (isBuyHdou) {
                    Intent intent = new Intent(AppContext.getContext(), WXPayEntryActivity.class);
                    // The four extras carry the bean's values under these keys, and the receiving
                    // activity looks them up by the same keys.
                    intent.putExtra("ceiling", assetsBean.ceiling);
                    intent.putExtra("totalCoin", assetsBean.totalCoin);
                    intent.putExtra("remainingBeans", assetsBean.remainingBeans);
                    intent.putExtra("exchangeRate", assetsBean.exchangeRate);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the overlay again on every resume, because loadAssets hides it once the request
        // finishes.
        AppContext.setViewVisible(flLoading, true);
        loadAssets();
    }

    /**
     * 获取账户信息
     */
    private void loadAssets() {
        // The path is added to ApiConfig.COIN_BASE_URL, and the user id and token travel as
        // request headers, not as query parameters.
        String serverUrl = ApiConfig.COIN_BASE_URL + "/2/xddCoin/getMyAssets";
        OkGo.get(serverUrl)
                .headers("userID", UserSession.getUserId())
                .headers("token", UserSession.getToken())
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.d("myprice---" + s);
                        try {
                            // A parse failure, a null bean or a null flag throws into the catch
                            // below, which shows the "数据异常" toast instead.
                            MyAssetsBean bean = JsonUtils.fromJson(s, MyAssetsBean.class);
                            // Only "success" updates the bean and the view. Any other flag leaves the
                            // previous values, counts and button state unchanged.
                            if (bean.flag.equals("success")) {
                                assetsBean = bean;
                                tvHuadouCount.setText(assetsBean.totalCoin + "");
                                tvShengyuCount.setText("现剩余花豆数量：" + assetsBean.remainingBeans + "(个)");
                                // Both conditions must hold. For example, remainingBeans 5 with
                                // totalCoin 80 and ceiling 100 enables the button, while totalCoin
                                // 100 with ceiling 100, or remainingBeans 0, disables it.
                                if (assetsBean.remainingBeans > 0 && assetsBean.totalCoin < assetsBean.ceiling) {
                                    isBuyHdou = true;
                                    tvBuyHuadou.setTextColor(Color.parseColor("#ffffff"));
                                    tvBuyHuadou.setBackgroundResource(R.drawable.border_gray_blue_all_22dp);
                                } else {
                                    isBuyHdou = false;
                                    tvBuyHuadou.setTextColor(Color.parseColor("#333333"));
                                    tvBuyHuadou.setBackgroundResource(R.drawable.border_gray_d8d8d8_all_22dp);
                                }
                            } else {
                                ToastUtil.showToast("请求失败");
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast("数据异常");
                        }
                        // Runs after the success branch, after a non-success flag and after a
                        // caught exception, so the overlay closes on every onSuccess path.
                        AppContext.setViewVisible(flLoading, false);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        ToastUtil.showToast("网络异常");
                        AppContext.setViewVisible(flLoading, false);
                    }
                });
    }
}

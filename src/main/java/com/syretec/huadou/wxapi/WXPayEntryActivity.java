/*
 * Lets the user pick or type a number of in-app coins to buy, prices them at exchangeRate yuan
 * each, pays through Alipay or WeChat Pay, and then opens PayResultActivity with the outcome.
 * Limits read from the launching intent cap the count through maxPurchasable. A text watcher keeps
 * the total, the package highlight and that cap in step with the input. The pay dialog asks the
 * coin server for an order on the chosen channel. Alipay's result returns through payHandler, and
 * WeChat's through onResp once the SDK gets an intent via handleIntent; nonceStr, outTradeNo and
 * payAmount carry state from the order request to that result handling.
 */
package com.syretec.huadou.wxapi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.syretec.huadou.R;
import com.syretec.huadou.activity.PayResultActivity;
import com.syretec.huadou.base.ApiConfig;
import com.syretec.huadou.base.BaseActivity;
import com.syretec.huadou.bean.AliPayBean;
import com.syretec.huadou.bean.PayResult;
import com.syretec.huadou.bean.WXBean;
import com.syretec.huadou.bean.WXCheckBean;
import com.syretec.huadou.bean.ZfbPayBean;
import com.syretec.huadou.util.AppContext;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.LogUtils;
import com.syretec.huadou.util.ToastUtil;
import com.syretec.huadou.util.UserSession;
import com.syretec.huadou.view.WheelDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Serves as both the purchase screen and the handler that the WeChat SDK calls back into. The SDK
 * finds this handler by its package and class name, so moving or renaming it stops WeChat pay
 * results from arriving here.
 */
public class WXPayEntryActivity extends BaseActivity implements
        IWXAPIEventHandler {

    /**
     * App id passed to WXAPIFactory both for the handler registered in initData and for the API
     * that sends the PayReq, so requests and callbacks use the same value.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Saved from the WeChat order response and sent back by queryWxOrder, so the query only works
     * in the same instance that placed the order.
     */
    private String nonceStr;
    private String outTradeNo;

    private IWXAPI wxApi;

    private View buy1Layout;
    private View buy2Layout;
    private View buy5Layout;
    private TextView count1Text;
    private TextView count2Text;
    private TextView count5Text;
    private TextView price1Text;
    private TextView price2Text;
    private TextView price5Text;
    private TextView buyButton;
    private TextView remainingBeansText;
    private TextView totalMoneyText;
    private EditText countInput;

    /**
     * Purchase limits and price, read from the launching intent in initView; maxPurchasable
     * combines ceiling, totalCoin and remainingBeans.
     */
    private int ceiling;
    private int totalCoin;
    private int remainingBeans;
    /**
     * The initializer is replaced in initView by the intent extra, which falls back to 0 when the
     * extra is absent.
     */
    private int exchangeRate = 2;
    /**
     * Last package chosen by selectPackage (1, 2 or 5); selectPackage(0) clears the highlights but
     * leaves this value, and the text watcher compares the typed count against it.
     */
    private int selectedPackage;
    private final int defaultExchangeUnit = 1;

    private int payWay = 1; //0: zhifubao //1 wechat
    /**
     * Payment sheet built by showPayDialog; the positive button of the exit prompt dismisses it.
     */
    private WheelDialog payDialog;
    private ImageView zfbChooseIcon;
    private ImageView wxChooseIcon;

    /**
     * Shown in the pay dialog and sent as both subject and body of each order request.
     */
    private String productName = "购买华豆";

    /**
     * Set when the pay button is tapped and read later by payHandler to report the Alipay amount;
     * for example, 5 coins at rate 2 give 10.0, shown as "10.0".
     */
    private double payAmount;

    @Override
    protected void initView() {
        // Each extra defaults to 0 when the launching intent lacks it.
        ceiling = getIntent().getIntExtra("ceiling", 0);
        totalCoin = getIntent().getIntExtra("totalCoin", 0);
        remainingBeans = getIntent().getIntExtra("remainingBeans", 0);
        exchangeRate = getIntent().getIntExtra("exchangeRate", 0);
    }

    @Override
    protected View getContentView() {
        return AppContext.inflateView(R.layout.activity_buy_huadou);
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initData(Bundle savedInstanceState) {
        AppContext.setStatusBarColor(this, Color.parseColor("#5C90FF"));
        findViewById(R.id.iv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Registers this activity as the WeChat event handler; handleIntent on the launch intent
        // routes any pay result it carries to onResp. wxApi must exist before onNewIntent uses it.
        wxApi = WXAPIFactory.createWXAPI(WXPayEntryActivity.this, APP_ID);
        wxApi.handleIntent(getIntent(), this);

        buy1Layout = findViewById(R.id.ll_buy1);
        buy2Layout = findViewById(R.id.ll_buy2);
        buy5Layout = findViewById(R.id.ll_buy5);
        count1Text = findViewById(R.id.tv_1);
        count2Text = findViewById(R.id.tv_2);
        count5Text = findViewById(R.id.tv_5);
        price1Text = findViewById(R.id.tv_m1);
        price2Text = findViewById(R.id.tv_m2);
        price5Text = findViewById(R.id.tv_m5);


        // Package prices are multiples of the rate; for example, rate 2 shows ¥2, ¥4 and ¥10.
        price1Text.setText("=¥" + exchangeRate);
        price2Text.setText("=¥" + (exchangeRate * 2));
        price5Text.setText("=¥" + (exchangeRate * 5));
        buyButton = findViewById(R.id.tv_buy_huadou);
        remainingBeansText = findViewById(R.id.tv_shengyu_count);
        remainingBeansText.setText("现剩余华豆数量：" + remainingBeans + "(个)");
        totalMoneyText = findViewById(R.id.tv_money_count);

        countInput = findViewById(R.id.et_buy_count);

        // Each package tile writes its count into the input, which in turn fires the text watcher
        // below.
        buy1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPackage(1);
            }
        });
        buy2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPackage(2);
            }
        });
        buy5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPackage(5);
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or zero count is rejected; larger counts have already been capped by the
                // watcher, so only these two cases need checking here.
                if (TextUtils.isEmpty(countInput.getText().toString().trim()) || Integer.parseInt(countInput.getText().toString().trim()) == 0) {
                    ToastUtil.showToast("请填写购买数量");
                } else {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                    // The keyboard is hidden first so it does not stay over the pay dialog.
                    showPayDialog();
                }
            }
        });

        // Every edit, whether typed or written by selectPackage or the cap below, passes through
        // this watcher.
        countInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The total is count times rate; for example, "12" at rate 2 shows ¥24. An empty
                // input shows ¥0 in grey, and a value shows in red.
                if (TextUtils.isEmpty(countInput.getText().toString().trim())) {
                    totalMoneyText.setText("=¥" + 0);
                    totalMoneyText.setTextColor(Color.parseColor("#333333"));
                } else {
                    int money = Integer.parseInt(countInput.getText().toString().trim()) * exchangeRate;
                    totalMoneyText.setText("=¥" + money);
                    totalMoneyText.setTextColor(Color.parseColor("#FF8186"));
                }

                // A typed count that differs from the chosen package clears the tile highlights.
                // When selectPackage itself wrote the text, the counts match and the highlight
                // survives.
                if (!TextUtils.isEmpty(countInput.getText().toString().trim())) {
                    int count1 = Integer.parseInt(countInput.getText().toString().trim());
                    if (count1 != selectedPackage) {
                        selectPackage(0);
                    }
                } else {
                    selectPackage(0);
                }

                if (TextUtils.isEmpty(countInput.getText().toString().trim())) {

                } else {
                    // A count above maxPurchasable is replaced by the cap and the cursor moves to
                    // the end. That setText fires this watcher again, which then finds the value
                    // within the cap and recomputes the total.
                    int buyCount = Integer.parseInt(countInput.getText().toString().trim());
                    if (buyCount > maxPurchasable()) {
                        ToastUtil.showToast("超出购买数量");
                        countInput.setText(maxPurchasable() + "");
                        countInput.setSelection(countInput.getText().length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When the activity receives a new intent, as a WeChat callback can deliver, the intent is
        // stored and passed to handleIntent so it reaches onResp.
        super.onNewIntent(intent);
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }


    /**
     * Highlights the tile for 1, 2 or 5 and writes that count into the input, so the text watcher
     * recomputes the total. Any other value, as used with 0, only resets all three tiles to
     * unselected.
     */
    private void selectPackage(int count) {

        if (count == 1) {
            selectedPackage = 1;
            countInput.setText(count + "");
            countInput.setSelection(countInput.getText().length());
            buy1Layout.setBackgroundResource(R.drawable.border_blue_8dp);
            buy2Layout.setBackgroundResource(R.drawable.border_blue_white_8dp);
            buy5Layout.setBackgroundResource(R.drawable.border_blue_white_8dp);
            count1Text.setTextColor(Color.parseColor("#ffffff"));
            count2Text.setTextColor(Color.parseColor("#5C90FF"));
            count5Text.setTextColor(Color.parseColor("#5C90FF"));
            price1Text.setTextColor(Color.parseColor("#ffffff"));
            price2Text.setTextColor(Color.parseColor("#999999"));
            price5Text.setTextColor(Color.parseColor("#999999"));
        } else if (count == 2) {
            selectedPackage = 2;
            countInput.setText(count + "");
            countInput.setSelection(countInput.getText().length());
            buy1Layout.setBackgroundResource(R.drawable.border_blue_white_8dp);
            buy2Layout.setBackgroundResource(R.drawable.border_blue_8dp);
            buy5Layout.setBackgroundResource(R.drawable.border_blue_white_8dp);
            count1Text.setTextColor(Color.parseColor("#5C90FF"));
            count2Text.setTextColor(Color.parseColor("#ffffff"));
            count5Text.setTextColor(Color.parseColor("#5C90FF"));
            price1Text.setTextColor(Color.parseColor("#999999"));
            price2Text.setTextColor(Color.parseColor("#ffffff"));
            price5Text.setTextColor(Color.parseColor("#999999"));
        } else if (count == 5) {
            selectedPackage = 5;
            countInput.setText(count + "");
            countInput.setSelection(countInput.getText().length());
            buy1Layout.setBackgroundResource(R.drawable.border_blue_white_8dp);
            buy2Layout.setBackgroundResource(R.drawable.border_blue_white_8dp);
            buy5Layout.setBackgroundResource(R.drawable.border_blue_8dp);
            count1Text.setTextColor(Color.parseColor("#5C90FF"));
            count2Text.setTextColor(Color.parseColor("#5C90FF"));
            count5Text.setTextColor(Color.parseColor("#ffffff"));
            price1Text.setTextColor(Color.parseColor("#999999"));
            price2Text.setTextColor(Color.parseColor("#999999"));
            price5Text.setTextColor(Color.parseColor("#ffffff"));
        } else {
            buy1Layout.setBackgroundResource(R.drawable.border_blue_white_8dp);
            buy2Layout.setBackgroundResource(R.drawable.border_blue_white_8dp);
            buy5Layout.setBackgroundResource(R.drawable.border_blue_white_8dp);
            count1Text.setTextColor(Color.parseColor("#5C90FF"));
            count2Text.setTextColor(Color.parseColor("#5C90FF"));
            count5Text.setTextColor(Color.parseColor("#5C90FF"));
            price1Text.setTextColor(Color.parseColor("#999999"));
            price2Text.setTextColor(Color.parseColor("#999999"));
            price5Text.setTextColor(Color.parseColor("#999999"));
        }
    }

    /**
     * Builds the payment sheet for the current input count. The count is read once here and held
     * by every listener inside the sheet.
     */
    private void showPayDialog() {
        final int count = Integer.parseInt(countInput.getText().toString().trim());
        View payView = View.inflate(AppContext.getContext(), R.layout.dialog_pay, null);
        payView.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing asks for confirmation: only the positive button dismisses the pay sheet,
                // and the negative one just closes this prompt.
                final AlertDialog dialog = new AlertDialog.Builder(WXPayEntryActivity.this).create();

                dialog.setMessage("确认退出此次操作？");
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "退出",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                payDialog.dismiss();
                            }
                        });
                dialog.show();
            }
        });
        ((TextView) payView.findViewById(R.id.tv_money)).setText("¥" + (exchangeRate * count));
        ((TextView) payView.findViewById(R.id.tv_huadou)).setText("=" + count + "个华豆");
        ((TextView) payView.findViewById(R.id.tv_details)).setText(productName);

        View zfbPayLayout = payView.findViewById(R.id.ll_zfb_pay);
        View wxPayLayout = payView.findViewById(R.id.ll_wx_pay);

        zfbChooseIcon = payView.findViewById(R.id.iv_zfb_choose);
        wxChooseIcon = payView.findViewById(R.id.iv_wx_choose);

        // Tapping a channel row sets payWay, which the pay button reads, and swaps the two check
        // icons.
        zfbPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payWay = 0;
                zfbChooseIcon.setImageResource(R.drawable.icon_pay_selected);
                wxChooseIcon.setImageResource(R.drawable.icon_pay_noselected);
            }
        });
        wxPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payWay = 1;
                zfbChooseIcon.setImageResource(R.drawable.icon_pay_noselected);
                wxChooseIcon.setImageResource(R.drawable.icon_pay_selected);
            }
        });

        payView.findViewById(R.id.tv_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The integer product is widened to double; for example, 3 coins at rate 2 give
                // 6.0. It is stored so the Alipay handler can report it later.
                payAmount = count * exchangeRate;
                // The buy button stays disabled until onResume, which runs after returning from
                // the payment app or the result screen.
                buyButton.setClickable(false);

                if (payWay == 0) {
                    requestZfbOrder(count, payAmount);
                } else {
                    requestWxOrder(count, payAmount);
                }
            }
        });

        payDialog = new WheelDialog(WXPayEntryActivity.this, payView, false, false);
        payDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables buying each time the screen comes back to the foreground.
        buyButton.setClickable(true);
    }

    private int maxPurchasable() {
        // Smaller of the room left under the ceiling and the remaining stock. For example, ceiling
        // 100, totalCoin 30 and remaining 50 give 50, while totalCoin 80 gives 20.
        return ceiling - totalCoin > remainingBeans ? remainingBeans : (ceiling - totalCoin);
    }

    private void requestZfbOrder(int count, double amount) {
        // Asks the coin server for signed Alipay order data, authenticated by the session user id
        // and token, with the request tagged by this activity.
        OkGo.get(ApiConfig.COIN_BASE_URL + "/2/xddCoin/aliPay/encrypt")
                .headers("userID", UserSession.getUserId())
                .headers("token", UserSession.getToken())
                .tag(this)
                .params("chinaCoinNum", count)
                .params("subject", productName)
                .params("body", productName)
                .params("amount", amount)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String body, Call call, Response response) {
                        LogUtils.d("zfb---" + body);
                        try {
                            ZfbPayBean zfbPayBean = JsonUtils.fromJson(body, ZfbPayBean.class);
                            // Any flag other than success shows a failure toast; a parse error or
                            // missing flag lands in the catch.
                            if (zfbPayBean.flag.equals("success")) {
                                final String reqData = zfbPayBean.req_data;
                                Runnable payRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // payV2 blocks until the Alipay cashier returns, so it
                                        // runs on a new thread and hands its result map to
                                        // payHandler.
                                        PayTask alipay = new PayTask(WXPayEntryActivity.this);
                                        Map<String, String> result = alipay.payV2(reqData, true);
                                        Message msg = new Message();
                                        msg.what = 1;
                                        msg.obj = result;
                                        payHandler.sendMessage(msg);
                                    }
                                };
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            } else {
                                ToastUtil.showToast("请求失败");
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast("数据异常");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        ToastUtil.showToast("网络异常");
                    }
                });
    }


    /**
     * Created while the activity is built, so it runs on the main thread and the result handling
     * can touch views. It ignores msg.what and expects msg.obj to be the Map from payV2.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.d("zfbpay-----" + msg.obj.toString());
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);

            String result = payResult.getResult();
            String resultStatus = payResult.getResultStatus();

            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                ToastUtil.showToast("支付成功");
                // showPaySuccess finishes this activity and opens the result screen; the server is
                // then told the raw result string.
                showPaySuccess(payAmount + "", "支付宝支付", "1231312312", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                notifyZfbResult(result);
            } else {
                // "8000"代表支付结果还在等待确认
                if (TextUtils.equals(resultStatus, "8000")) {
                    ToastUtil.showToast("支付结果确认中");
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    ToastUtil.showToast("您取消了支付");
                } else {
                    // 其他值判断为支付失败
                    ToastUtil.showToast("支付失败");
                    showPayFailed();
                }
            }
        }
    };

    /**
     * Posts the Alipay result string as JSON to the server; the reply is only logged and changes
     * nothing on screen.
     */
    private void notifyZfbResult(String result) {
        AliPayBean aliPayBean = new AliPayBean();
        aliPayBean.result = result;

        OkGo.post(ApiConfig.COIN_BASE_URL + "/aliPay/authRedirect")
                .headers("userID", UserSession.getUserId())
                .headers("token", UserSession.getToken())
                .tag(this)
                .upJson(JsonUtils.toJson(aliPayBean))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String body, Call call, Response response) {
                        LogUtils.d("zfb---result----notify----" + body);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        LogUtils.d("zfb---result----notify----onerror");
                    }
                });
    }

    /**
     * Asks the coin server for a WeChat prepay order with the same parameters as the Alipay
     * request.
     */
    private void requestWxOrder(int count, double amount) {
        OkGo.get(ApiConfig.COIN_BASE_URL + "/2/xddCoin/wxPay")
                .headers("userID", UserSession.getUserId())
                .headers("token", UserSession.getToken())
                .tag(this)
                .params("chinaCoinNum", count)
                .params("subject", productName)
                .params("body", productName)
                .params("amount", amount)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String body, Call call, Response response) {
                        LogUtils.d("wx---" + body);
                        try {
                            WXBean wxBean = JsonUtils.fromJson(body, WXBean.class);
                            if (wxBean.flag.equals("success")) {
                                // A separate IWXAPI with the same app id sends the request; the
                                // reply arrives later at onResp through handleIntent.
                                IWXAPI api = WXAPIFactory.createWXAPI(WXPayEntryActivity.this, APP_ID);

                                // Kept for queryWxOrder, which runs after the app returns from
                                // WeChat.
                                nonceStr = wxBean.result.nonce_str;
                                outTradeNo = wxBean.result.outTradeId;

                                PayReq req = new PayReq();
                                req.appId = wxBean.result.appId;
                                req.partnerId = wxBean.result.partnerId;
                                req.prepayId = wxBean.result.prepayId;
                                req.packageValue = wxBean.result.package_value;
                                req.nonceStr = wxBean.result.nonce_str;
                                // timeStamp is a String in PayReq, so the numeric field is turned
                                // into text by concatenation.
                                req.timeStamp = wxBean.result.time_stamp + "";
                                req.sign = wxBean.result.sign;

                                api.sendReq(req);
                            } else {
                                ToastUtil.showToast("请求失败");
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast("数据异常");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        ToastUtil.showToast("网络异常");
                    }
                });
    }

    /**
     * Requests from WeChat are not acted on; only responses matter here.
     */
    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are handled. Code 0 is confirmed with the server before success is
        // shown, -1 opens the failure screen, -2 shows a cancel toast, and any other code is
        // ignored.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == 0) {
                queryWxOrder();
            } else if (resp.errCode == -1) {
                ToastUtil.showToast("支付失败");
                showPayFailed();
            } else if (resp.errCode == -2) {
                ToastUtil.showToast("您取消了支付");
            }
        }
    }


    /**
     * Checks the order with the server using the nonce and trade number saved by requestWxOrder.
     * Success needs both flag success and return_code SUCCESS; a flag other than success shows
     * nothing.
     */
    private void queryWxOrder() {
        OkGo.post(ApiConfig.COIN_BASE_URL + "/wxPay/queryOrder")
                .headers("userID", UserSession.getUserId())
                .headers("token", UserSession.getToken())
                .tag(this)
                .params("nonce_str", nonceStr)
                .params("out_trade_no", outTradeNo)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String body, Call call, Response response) {
                        LogUtils.d("wx---result----notify----" + body);
                        try {
                            WXCheckBean wxCheckBean = JsonUtils.fromJson(body, WXCheckBean.class);
                            if (wxCheckBean.flag.equals("success")) {
                                if (wxCheckBean.return_code.equals("SUCCESS")) {
                                    ToastUtil.showToast("支付成功");
                                    // The amount, order id and time on the result screen come from
                                    // the server reply rather than local state.
                                    showPaySuccess(wxCheckBean.total_fee, "微信支付", wxCheckBean.outTradeId, wxCheckBean.time);
                                } else {
                                    ToastUtil.showToast("支付失败");
                                    showPayFailed();
                                }
                            }
                        } catch (Exception e) {
                            ToastUtil.showToast("支付异常");
                            showPayFailed();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // A network failure here shows a toast but no result screen.
                        super.onError(call, response, e);
                        ToastUtil.showToast("支付异常");
                        LogUtils.d("wx---result----notify----onerror");
                    }
                });
    }

    /**
     * Opens the result screen with state fail; this activity stays open underneath, so the user
     * can try again.
     */
    private void showPayFailed() {
        Intent intent = new Intent(AppContext.getContext(), PayResultActivity.class);
        intent.putExtra("state", "fail");
        startActivity(intent);
    }

    private void showPaySuccess(String price, String payway, String orderNum, String payDate) {
        // Finishing first takes the purchase screen off the back stack, so leaving the result
        // screen does not return here. All four values travel as String extras.
        this.finish();
        Intent intent = new Intent(AppContext.getContext(), PayResultActivity.class);
        intent.putExtra("state", "success");
        intent.putExtra("order_num", orderNum);
        intent.putExtra("price", price);
        intent.putExtra("payway", payway);
        intent.putExtra("time", payDate);
        startActivity(intent);
    }
}

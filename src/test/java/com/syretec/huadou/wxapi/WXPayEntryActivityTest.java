/*
 * Exercises WXPayEntryActivity, the screen for buying 华豆, against the test server. setUp seeds an
 * account with four beans in stock, fetches the assets reply over HTTP, and launches the activity
 * with that reply's values as extras. pay() walks the count field, the buy button and the sheet's
 * pay button, then waits for the app's order log before reading the order the server recorded.
 * WeChat results are delivered by calling onResp with a PayResp holding only an errCode. The
 * Alipay outcome is delivered by posting to the activity's private payHandler.
 */
package com.syretec.huadou.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;
import com.syretec.huadou.activity.PayResultActivity;
import com.syretec.huadou.bean.MyAssetsBean;
import com.syretec.huadou.util.JsonUtils;
import com.syretec.huadou.util.UserSession;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.CoinsApi;
import standin.State;
import standin.StandInServer;

/** Buying 华豆: the count and its price, the pay sheet, the order, and each WeChat result. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    private State.Account account;
    private WXPayEntryActivity activity;
    private EditText count;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        account = StandInServer.seedAccount("13800000002", "小豆", "abc123");
        UserSession.saveUser(account.userID, account.token, account.inviteCode, account.telephone, account.name);
        // Four beans in stock is what the screen later shows and what it caps the count at.
        CoinsApi.coins(StandInServer.state()).remainingBeans = 4;
        // The extras 我的资产 passes from its getMyAssets reply.
        HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.baseUrl() + "/2/xddCoin/getMyAssets").openConnection();
        // The assets endpoint is read with the session's userID and token as request headers.
        c.setRequestProperty("userID", account.userID);
        c.setRequestProperty("token", account.token);
        MyAssetsBean assets;
        try (InputStream in = c.getInputStream()) {
            assets = JsonUtils.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), MyAssetsBean.class);
        }
        Intent intent = new Intent().putExtra("ceiling", assets.ceiling).putExtra("totalCoin", assets.totalCoin)
                .putExtra("remainingBeans", assets.remainingBeans).putExtra("exchangeRate", assets.exchangeRate);
        // setup() runs the activity through its start, so the views and extras are already applied
        // when tests read them.
        activity = Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
        count = activity.findViewById(R.id.et_buy_count);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types a count, taps 购买, then 支付 on the sheet; returns the order the stand-in made. */
    private CoinsApi.Order pay(String n) {
        count.setText(n);
        activity.findViewById(R.id.tv_buy_huadou).performClick();
        // The latest dialog is the pay sheet that the buy button opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_pay).performClick();
        // The app has the order once it logged the reply (and handed it to the WeChat SDK).
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("huadou").stream().anyMatch(l -> l.msg.startsWith("wx---")));
        // No toast means no validation or network error came up on the way to ordering.
        assertNull(ShadowToast.getTextOfLatestToast());
        // Takes the first order recorded for this account, the one pay() just placed, since setUp
        // starts from a fresh app.
        return CoinsApi.orders(StandInServer.state(), account.userID).get(0);
    }

    private static PayResp resp(int errCode) {
        PayResp r = new PayResp();
        r.errCode = errCode;
        return r;
    }

    @Test
    public void countFollowsPackagesAndIsCappedByTheStock() {
        assertEquals("现剩余华豆数量：4(个)", text(R.id.tv_shengyu_count));
        // Each bean costs ¥2 here: the five-bean package reads ¥10, and the two-bean package reads
        // 2 × 2 = ¥4.
        assertEquals("=¥10", text(R.id.tv_m5));
        activity.findViewById(R.id.ll_buy2).performClick();
        assertEquals("2", count.getText().toString());
        assertEquals("=¥4", text(R.id.tv_money_count));

        // 9 exceeds the 4 in stock, so the field is pulled back to 4 and the price to 4 × ¥2 = ¥8.
        count.setText("9");
        assertEquals("超出购买数量", ShadowToast.getTextOfLatestToast());
        assertEquals("4", count.getText().toString());
        assertEquals("=¥8", text(R.id.tv_money_count));

        for (String n : new String[]{"", "0"}) {
            // The reset lets each pass see only its own toast and no dialog left from before.
            ShadowToast.reset();
            count.setText(n);
            activity.findViewById(R.id.tv_buy_huadou).performClick();
            assertEquals("请填写购买数量", ShadowToast.getTextOfLatestToast());
            // Both an empty and a zero count are refused before any sheet opens.
            assertNull(ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void paidOrderEndsOnTheReceiptAndCreditsTheCoins() {
        CoinsApi.Order order = pay("3");
        assertEquals(3, order.chinaCoinNum);
        // Three beans at ¥2 give an amount of 6.0, and the order starts unpaid.
        assertEquals(6.0, order.amount, 0);
        assertFalse(order.paid);

        // WeChat's notice to the server and its answer to the app, in the payment service's place.
        assertTrue(CoinsApi.wxNotify(StandInServer.state(), order.outTradeId));
        // errCode 0 is a reported success, which leads to the receipt.
        activity.onResp(resp(0));
        TestSupport.waitFor(() -> activity.isFinishing());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("success", next.getStringExtra("state"));
        assertEquals(order.outTradeId, next.getStringExtra("order_num"));
        // The price is passed formatted to two decimals, and the time as a 14-character string.
        assertEquals("6.00", next.getStringExtra("price"));
        assertEquals(14, next.getStringExtra("time").length());
        CoinsApi.Coins coins = CoinsApi.coins(StandInServer.state());
        assertEquals(3, coins.totalCoin(account.userID));
        // The account is credited 3 coins and the stock drops from 4 to 3 = 1 left.
        assertEquals(1, coins.remainingBeans);
    }

    @Test
    public void unpaidFailedAndCancelledResultsKeepTheCoins() {
        pay("1");
        // No payment reached the stand-in: a reported success is checked and found unpaid.
        activity.onResp(resp(0));
        TestSupport.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("fail", shadowOf(activity).getNextStartedActivity().getStringExtra("state"));

        // errCode -1 also ends in a failure receipt, while -2 only toasts a cancel and keeps the
        // activity open.
        activity.onResp(resp(-1));
        assertEquals("fail", shadowOf(activity).getNextStartedActivity().getStringExtra("state"));
        activity.onResp(resp(-2));
        assertEquals("您取消了支付", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // None of the three results credited anything.
        assertEquals(0, CoinsApi.coins(StandInServer.state()).totalCoin(account.userID));
    }

    @Test
    public void alipayOrderEndsInTheSdksNotPaidAnswerAndAPaidAnswerReadsOnTheReceipt() throws Exception {
        count.setText("2");
        activity.findViewById(R.id.tv_buy_huadou).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Alipay is chosen on the sheet before pay is tapped.
        sheet.findViewById(R.id.ll_zfb_pay).performClick();
        sheet.findViewById(R.id.tv_pay).performClick();
        // The served Alipay SDK answers on its own: no Alipay app or server is reachable here.
        TestSupport.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("fail", shadowOf(activity).getNextStartedActivity().getStringExtra("state"));
        CoinsApi.Order order = CoinsApi.orders(StandInServer.state(), account.userID).get(0);
        assertEquals("支付宝支付", order.payWay);
        assertFalse(order.paid);

        // Alipay's paid answer, in the payment service's place.
        java.lang.reflect.Field f = WXPayEntryActivity.class.getDeclaredField("payHandler");
        f.setAccessible(true);
        java.util.Map<String, String> paid = new java.util.HashMap<>();
        paid.put("resultStatus", "9000");
        // The result names the order's out_trade_no, and resultStatus 9000 is what leads the app
        // to report success.
        paid.put("result", "out_trade_no=" + order.outTradeId);
        ((android.os.Handler) f.get(activity)).obtainMessage(1, paid).sendToTarget();
        TestSupport.waitFor(() -> activity.isFinishing());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("支付宝支付", next.getStringExtra("payway"));
        // The receipt is built from the started intent to check how it formats the passed time.
        PayResultActivity receipt = Robolectric.buildActivity(PayResultActivity.class, next).setup().get();
        assertTrue(((TextView) receipt.findViewById(R.id.tv_time)).getText().toString()
                .matches("20\\d\\d年\\d\\d月\\d\\d日 \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void closingTheSheetAsksFirst() {
        count.setText("1");
        activity.findViewById(R.id.tv_buy_huadou).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("¥2", ((TextView) sheet.findViewById(R.id.tv_money)).getText().toString());
        // Cancelling the sheet asks for confirmation first; confirming closes it without ever
        // placing an order.
        sheet.findViewById(R.id.iv_cancel).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认退出此次操作？", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> !sheet.isShowing());
        List<CoinsApi.Order> orders = CoinsApi.orders(StandInServer.state(), account.userID);
        assertTrue(orders.isEmpty());
    }
}

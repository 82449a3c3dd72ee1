/*
 * Checks the leaves history, recharge records, 华豆 assets and settings screens against data seeded
 * into the server state through the account and CoinsApi. Paging is followed by adapter item
 * counts rather than laid-out children: a first page, then the next after scrolling to the end,
 * and a pull-to-refresh that goes back to one page. The assets test also checks which buy clicks
 * start payment and that a refused reload keeps the shown values, and the settings test walks
 * cache clearing, the call permission and logout.
 */
package com.syretec.huadou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;
import com.syretec.huadou.util.K12Session;
import com.syretec.huadou.util.UserSession;
import com.syretec.huadou.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.CoinsApi;
import standin.StandInServer;
import standin.State;

/** My leaves history, my recharge records, my 华豆 assets and the settings. */
@RunWith(RobolectricTestRunner.class)
public class CoinsScreensTest {
    /**
     * Signed in afresh for each test; its userID owns the seeded orders and coin counts.
     */
    private State.Account me;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        me = Core.signIn("13800000001", "小明");
    }

    /**
     * -1 while no adapter is set, so a wait for a count cannot pass before the list is bound.
     */
    private static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /** Scrolls to the end, which asks for the next page. */
    private static void toEnd(RecyclerView rv) {
        // Jumps to the last adapter item, then a small scroll gives the list a real movement at
        // the end.
        rv.scrollToPosition(count(rv) - 1);
        rv.scrollBy(0, 10);
    }

    @Test
    public void leavesHistoryPagesWithTheTotal() {
        // Entries of 1 to 25 leaves, so the total is 25 × 26 / 2 = 325.
        for (int i = 1; i <= 25; i++) me.addLeaves("任务" + i, i);
        MyLeavesListActivity l = Core.open(MyLeavesListActivity.class);
        RecyclerView rv = l.findViewById(R.id.rv_myleaves);
        // 21 items are 20 entries plus one item at index 0; the next page adds the last 5, giving
        // 26.
        Core.waitFor(() -> count(rv) == 21);
        assertEquals("" + (25 * 26 / 2), Core.text(l, R.id.tv_all_count));
        // Newest first: the entry at index 1 is the last one added, 任务25.
        assertEquals("任务25", ((TextView) rv.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("+25", ((TextView) rv.getChildAt(1).findViewById(R.id.tv_count)).getText().toString());
        toEnd(rv);
        Core.waitFor(() -> count(rv) == 26);
    }

    /**
     * Orders are keyed by "T" + n, and an order of n 华豆 costs n × 0.5, so order 25 shows 12.50.
     */
    private CoinsApi.Order order(int n) {
        CoinsApi.Order o = new CoinsApi.Order();
        o.outTradeId = "T" + n;
        o.owner = me.userID;
        o.subject = n + "华豆";
        o.chinaCoinNum = n;
        o.amount = n * 0.5;
        o.createAt = System.currentTimeMillis();
        o.paid = true;
        CoinsApi.coins(StandInServer.state()).orders.put(o.outTradeId, o);
        return o;
    }

    @Test
    public void rechargeRecordsPageAndRefresh() {
        for (int i = 1; i <= 25; i++) order(i);
        AllOrdersActivity a = Core.open(AllOrdersActivity.class);
        RecyclerView rv = a.findViewById(R.id.rv_orders);
        // 20 of the 25 orders come on the first page, the newest, T25, on top.
        Core.waitFor(() -> count(rv) == 20 && rv.getChildCount() > 0);
        assertEquals("订单号：T25", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_order_num)).getText().toString());
        assertEquals("12.50", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_huadou_price)).getText().toString());
        toEnd(rv);
        Core.waitFor(() -> count(rv) == 25);
        // Added after both pages are loaded, so only a refresh can show it.
        order(26);
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_refresh_layout);
        // The refresh listener is read from the SwipeRefreshLayout's private field and called
        // directly.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        rv.scrollBy(0, -2000);    // before the reply
        // The refresh replaces both pages with the first page of 20, now headed by T26.
        Core.waitFor(() -> count(rv) == 20);
        rv.scrollToPosition(0);
        Core.waitFor(() -> "订单号：T26".equals(((TextView) rv.getChildAt(0).findViewById(R.id.tv_order_num)).getText().toString()));
    }

    @Test
    public void assetsShowCountAndStockAndBuyOnlyWhenAllowed() {
        CoinsApi.Coins coins = CoinsApi.coins(StandInServer.state());
        // With 40 of a ceiling of 100 the buy click opens payment with both numbers; at 100, or
        // with none left in stock, it starts nothing.
        coins.totalCoin.put(me.userID, 40);
        // The controller is kept so this first screen can be paused and resumed later.
        ActivityController<MyPriceActivity> c = Robolectric.buildActivity(MyPriceActivity.class).setup();
        MyPriceActivity p = c.get();
        Core.waitFor(() -> "40".equals(Core.text(p, R.id.tv_huadou_count)));
        assertEquals("现剩余花豆数量：1000(个)", Core.text(p, R.id.tv_shengyu_count));
        p.findViewById(R.id.tv_buy_huadou).performClick();
        Intent pay = shadowOf(p).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(100, pay.getIntExtra("ceiling", 0));
        assertEquals(40, pay.getIntExtra("totalCoin", 0));
        coins.totalCoin.put(me.userID, 100);
        MyPriceActivity full = Core.open(MyPriceActivity.class);
        Core.waitFor(() -> "100".equals(Core.text(full, R.id.tv_huadou_count)));
        full.findViewById(R.id.tv_buy_huadou).performClick();
        assertNull(shadowOf(full).getNextStartedActivity());
        coins.totalCoin.put(me.userID, 0);
        coins.remainingBeans = 0;
        MyPriceActivity none = Core.open(MyPriceActivity.class);
        Core.waitFor(() -> "现剩余花豆数量：0(个)".equals(Core.text(none, R.id.tv_shengyu_count)));
        none.findViewById(R.id.tv_buy_huadou).performClick();
        assertNull(shadowOf(none).getNextStartedActivity());

        // The first screen's reload on resume is refused (signed in elsewhere): buying keeps its values.
        StandInServer.state().issueToken(me);
        // Issuing a new token makes the saved one refused; the toast reset lets the wait see this
        // reload's failure.
        ShadowToast.reset();
        c.pause().resume();
        Core.waitFor(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
        // The values from the first load, ceiling 100 and 40 coins, still go to payment.
        p.findViewById(R.id.tv_buy_huadou).performClick();
        Intent again = shadowOf(p).getNextStartedActivity();
        assertEquals(100, again.getIntExtra("ceiling", 0));
        assertEquals(40, again.getIntExtra("totalCoin", 0));
    }

    /**
     * Depth-first search for the first text view with exactly this text; null when none has it.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = withText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void settingsShowTheUserClearTheCacheCallAndLogOut() {
        // A K12 token is set so the logout can be seen to clear it.
        K12Session.setToken("k12-token");
        SettingActivity s = Core.open(SettingActivity.class);
        assertEquals("1.1.0", Core.text(s, R.id.versionName));
        assertEquals("小明", Core.text(s, R.id.tv_name));
        // The phone is shown with its middle four digits masked.
        assertEquals("138****0001", Core.text(s, R.id.tv_phone));
        s.findViewById(R.id.rl_clearcache).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "清除缓存").performClick();
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());

        // Without the permission, the first click asks for CALL_PHONE and starts no call; after
        // granting it, the click starts a tel: call.
        s.findViewById(R.id.rl_callme).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(s).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(Intent.ACTION_CALL.equals(shadowOf(s).getNextStartedActivity().getAction()));
        shadowOf(s.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        s.findViewById(R.id.rl_callme).performClick();
        Intent call = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertTrue(call.getData().toString().startsWith("tel:"));

        s.findViewById(R.id.ll_logout).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button keeps the user signed in; the positive one signs out, clears the K12
        // token, opens the login screen and finishes settings.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Core.waitFor(() -> !confirm.isShowing());
        assertTrue(UserSession.isLoggedIn());
        s.findViewById(R.id.ll_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Core.waitFor(() -> !UserSession.isLoggedIn());
        assertTrue(K12Session.getToken() == null || K12Session.getToken().isEmpty());
        assertEquals("LoginActivity", Core.next(s));
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(s.isFinishing());
    }
}

/*
 * Drives the auction screens against server state seeded through the AuctionApi store: bidding
 * from the list and detail screens, the recharge offer when leaves run short, claiming a won prize
 * with an address, refunding outbid leaves, and rows reused for expired prizes. setUp empties the
 * app and server, signs in one user and keeps the store, so each test can seed goods, bids,
 * freezes and prizes directly and check them afterwards. Every read of the screen waits first
 * through Core.waitFor, which runs the main looper and clock until the reply has been bound.
 */
package com.syretec.huadou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AuctionApi;
import standin.StandInServer;
import standin.State;

/**
 * The 1200dp height lets many rows be laid out at once, which the child-count waits and the
 * getChildAt indexes rely on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class AuctionTest {
    /**
     * The signed-in account; its userID ties the seeded bids, freezes and prizes to this user, and
     * its leaves balance is read back from the server.
     */
    private State.Account me;
    /**
     * The store inside the live server state: what a test adds here is what the screens receive,
     * and its bids and prizes are checked after the screens act.
     */
    private AuctionApi.Store store;

    @Before
    public void setUp() {
        // Must run first, so that the account is seeded into a reset state with cleared prefs.
        TestSupport.freshApp();
        me = Core.signIn("13800000001", "小明");
        // Taken after the reset, so it is the store of the state the screens will query.
        store = AuctionApi.store(StandInServer.state());
    }

    /**
     * First goods with that name in the map's iteration order, or null when none matches.
     */
    private AuctionApi.Goods goods(String name) {
        for (AuctionApi.Goods g : store.goods.values()) if (g.name.equals(name)) return g;
        return null;
    }

    /**
     * Index i is a laid-out child, a position on screen rather than in the adapter; after
     * scrolling, index 0 is the first visible row.
     */
    private static String row(RecyclerView rv, int i, int id) {
        return ((TextView) rv.getChildAt(i).findViewById(id)).getText().toString();
    }

    /**
     * Resetting first keeps an earlier toast with the same text from passing the wait at once.
     */
    private static void click(Activity a, int id, String toast) {
        ShadowToast.reset();
        a.findViewById(id).performClick();
        Core.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private AuctionDetailsActivity details(String name) {
        // The goods id travels in the "_id" extra; the wait on the name shows the detail reply has
        // arrived.
        AuctionDetailsActivity d = Core.open(AuctionDetailsActivity.class, new Intent().putExtra("_id", goods(name).id));
        Core.waitFor(() -> name.equals(Core.text(d, R.id.tv_name)));
        return d;
    }

    @Test
    public void listOpensAnItemWhoseBidFreezesLeaves() {
        // A balance of 1000 covers the bid, so the check at the end is 1000 minus the offer.
        me.addLeaves("测试", 1000);
        AuctionActivity list = Core.open(AuctionActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv_doudou);
        Core.waitFor(() -> rv.getChildCount() == 4);
        assertEquals("保温水杯", row(rv, 1, R.id.tv_name));
        assertEquals("儿童绘本套装", row(rv, 2, R.id.tv_name));
        assertTrue(!row(rv, 1, R.id.tv_time).isEmpty());
        rv.getChildAt(1).findViewById(R.id.ll_all).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(goods("保温水杯").id, open.getStringExtra("_id"));

        AuctionDetailsActivity d = details("保温水杯");
        String first = Core.text(d, R.id.tv_auction_prize);
        // Two raises and one lowering leave one net step of 100: a first price of "500叶子" becomes
        // an offer of 600.
        d.findViewById(R.id.tv_jia).performClick();
        d.findViewById(R.id.tv_jia).performClick();
        d.findViewById(R.id.tv_jian).performClick();
        int offer = Integer.parseInt(first.replace("叶子", "")) + 100;
        assertEquals(offer + "叶子", Core.text(d, R.id.tv_auction_prize));
        click(d, R.id.tv_auction, "竞价成功");
        Core.waitFor(() -> ("我的当前价：" + offer + "叶子").equals(Core.text(d, R.id.tv_mybid)));
        // The offer is taken from the balance as soon as the bid succeeds.
        assertEquals(1000 - offer, StandInServer.leaves(me.userID));
        assertEquals("领先", Core.text(d, R.id.tv_state));
    }

    @Test
    public void tooFewLeavesOffersTheRecharge() {
        // No leaves are added, so the balance is 0 and the bid is refused with a dialog whose
        // positive button leads to recharging.
        AuctionDetailsActivity d = details("儿童绘本套装");
        d.findViewById(R.id.tv_auction).performClick();
        Core.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Core.waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        assertEquals("MyPriceActivity", Core.next(d));
        // The refused bid must leave no bid in the store.
        assertEquals(0, store.bids.size());
    }

    @Test
    public void prizeClaimedWithAnAddressAndOutbidLeavesReturned() {
        // Seeds a won bid of 250 plus two freezes: the 250 spent on that goods, and 300 on another
        // goods marked REFUNDABLE, which must not appear as a row.
        AuctionApi.Goods won = goods("益智积木");
        AuctionApi.Bid b = new AuctionApi.Bid();
        b.goodsId = won.id;
        b.userID = me.userID;
        b.price = 250;
        store.bids.add(b);
        AuctionApi.Freeze spent = new AuctionApi.Freeze(), outbid = new AuctionApi.Freeze();
        spent.goodsId = won.id;
        spent.userID = outbid.userID = me.userID;
        spent.leaves = 250;
        outbid.goodsId = goods("保温水杯").id;
        outbid.leaves = 300;
        outbid.state = AuctionApi.REFUNDABLE;
        store.freezes.add(spent);
        store.freezes.add(outbid);

        MyAuctionActivity my = Core.open(MyAuctionActivity.class);
        RecyclerView rv = my.findViewById(R.id.rv_doudou);
        Core.waitFor(() -> rv.getChildCount() == 1);
        assertEquals("益智积木", row(rv, 0, R.id.tv_name));
        assertEquals("立即领取", row(rv, 0, R.id.tv_go));
        rv.getChildAt(0).findViewById(R.id.tv_go).performClick();
        ShadowActivity.IntentForResult claim = shadowOf(my).getNextStartedActivityForResult();
        // The claim is started for a result with request code 100; the test opens the address
        // screen itself with that intent.
        assertEquals(100, claim.requestCode);

        AuctionAddAddressActivity address = Core.open(AuctionAddAddressActivity.class, claim.intent);
        // An empty form, and one with only name and phone, are both refused; the address completes
        // it.
        assertEquals("请填写完整的收货信息", Core.toastOf(address, R.id.tv_submit));
        Core.type(address, R.id.et_name, "小明");
        Core.type(address, R.id.et_phone, "13800000001");
        assertEquals("请填写完整的收货信息", Core.toastOf(address, R.id.tv_submit));
        Core.type(address, R.id.et_address, "北京市海淀区1号");
        click(address, R.id.tv_submit, "提交收货地址成功");
        assertEquals(Activity.RESULT_OK, shadowOf(address).getResultCode());
        assertEquals("北京市海淀区1号", store.prizes.get(0).address);
        // Hands the result back as if the address screen had returned, which makes the row reload
        // as claimed.
        shadowOf(my).receiveResult(claim.intent, Activity.RESULT_OK, null);
        Core.waitFor(() -> "已领取".equals(row(rv, 0, R.id.tv_go)));

        my.findViewById(R.id.tv_tuihuan).performClick();
        Core.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog refund = ShadowDialog.getLatestDialog();
        assertEquals("300叶子", ((TextView) refund.findViewById(R.id.tv_kth)).getText().toString());
        int before = StandInServer.leaves(me.userID);
        ShadowToast.reset();
        refund.findViewById(R.id.tv_return).performClick();
        Core.waitFor(() -> "退还成功".equals(ShadowToast.getTextOfLatestToast()));
        // Returning adds exactly the 300 refundable leaves to the balance.
        assertEquals(before + 300, StandInServer.leaves(me.userID));
    }

    @Test
    public void aRowReusedForAnExpiredPrizeClaimsNothing() {
        // One claimable win plus 20 settled goods with "failure" prizes, so scrolling reuses the
        // claimable row's views for expired prizes.
        AuctionApi.Bid b = new AuctionApi.Bid();
        b.goodsId = goods("益智积木").id;
        b.userID = me.userID;
        b.price = 250;
        store.bids.add(b);
        for (int i = 0; i < 20; i++) {
            AuctionApi.Goods g = AuctionApi.addGoods(StandInServer.state(), store, "旧奖品" + i, "", 100, 0);
            g.settled = true;
            AuctionApi.Prize p = new AuctionApi.Prize();
            p.goodsId = g.id;
            p.userID = me.userID;
            p.winType = "failure";
            store.prizes.add(p);
        }
        MyAuctionActivity my = Core.open(MyAuctionActivity.class);
        RecyclerView rv = my.findViewById(R.id.rv_doudou);
        Core.waitFor(() -> rv.getChildCount() > 0);
        assertEquals("立即领取", row(rv, 0, R.id.tv_go));
        // 20 steps of 100 scroll 2000 pixels down the list.
        for (int i = 0; i < 20; i++) rv.scrollBy(0, 100);
        for (int i = 0; i < rv.getChildCount(); i++) {
            assertEquals("已失效", row(rv, i, R.id.tv_go));
            rv.getChildAt(i).findViewById(R.id.tv_go).performClick();
        }
        // No expired row may start the claim screen, even in a recycled view.
        assertNull(shadowOf(my).getNextStartedActivityForResult());
    }
}

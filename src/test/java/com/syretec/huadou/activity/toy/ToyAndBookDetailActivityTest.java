/*
 * Robolectric tests of ToyAndBookDetailActivity in the modes passed as "toySelectType":
 * "toyAndbook" to browse another owner's item, "fabu" for my listed item, and "xiajia" for my
 * delisted item. Items are added straight to Toy.store() and opened with Toy.detail, which waits
 * for the page to load. The buttons are clicked, and then the toasts, started intents and store
 * fields such as activeFlag, collects, calls and tasksDone are checked. The last test points
 * productInfoUrl at an unreachable port so that the page load fails, and then checks what each
 * button does without data.
 */
package com.syretec.huadou.activity.toy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;
import com.syretec.huadou.bean.ToyCommentDetailBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.State;
import standin.ToyApi;

/** Job 3: an item's page when browsing, as my listed item and as my delisted item. */
@RunWith(RobolectricTestRunner.class)
public class ToyAndBookDetailActivityTest {
    /**
     * This is the toy user id from Toy.signIn; it collects and calls in the first test and owns
     * the items in the other two.
     */
    private String me;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        me = Toy.signIn("13800000301");
    }

    @Test
    public void browsingCollectsReportsTheDailyTaskCancelsAndCallsTheSeller() throws Exception {
        // The owner is "seller" rather than me, so the page shows the browsing buttons, including
        // collect.
        ToyApi.Product p = Toy.add("seller", "twj", "积木", 30, 120);
        ToyAndBookDetailActivity d = Toy.detail(p.id, "toyAndbook");
        assertEquals("积木", Toy.text(d.getWindow().getDecorView(), R.id.tv_title));
        // The price 30 is shown with the ¥ sign.
        assertEquals("¥30", Toy.text(d.getWindow().getDecorView(), R.id.tv_toy_maijia));
        assertEquals("积木，九成新", Toy.text(d.getWindow().getDecorView(), R.id.tv_toy_des));
        assertEquals(1, ((android.view.ViewGroup) d.findViewById(R.id.ll_containers)).getChildCount());

        d.findViewById(R.id.iv_collection).performClick();
        // The done-task key joins the user id, a task id and today's date, so the task can be done
        // only once per day.
        String task = me + "|59706b9dcfb5dc0a08ddf36e|" + State.today();
        TestSupport.waitFor(() -> Toy.store().tasksDone.contains(task) && "您收藏的样子真美!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Toy.store().collects(me).contains(p.id));
        // One check for the collect, one more after the reward it claimed; nothing after that.
        TestSupport.waitFor(() -> Toy.store().taskChecks == 2);
        // The sleep and the extra wait give any late third check time to arrive before the count
        // is asserted.
        Thread.sleep(300);
        TestSupport.waitFor(() -> true);
        assertEquals(2, Toy.store().taskChecks);

        // A second click on a collected item removes it from the user's collects.
        d.findViewById(R.id.iv_collection).performClick();
        TestSupport.waitFor(() -> "收藏取消了!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Toy.store().collects(me).contains(p.id));
        // A second collect the same day: the task is already done, so only the collect is told.
        d.findViewById(R.id.iv_collection).performClick();
        TestSupport.waitFor(() -> "收藏成功了!".equals(ShadowToast.getTextOfLatestToast()));
        // The collect after the cancel adds no task entry, because today's key is already in
        // tasksDone.
        assertEquals(1, Toy.store().tasksDone.size());

        // In browse mode, tv_button1 only answers with a toast, and tv_button2 calls the seller
        // once CALL_PHONE is granted.
        d.findViewById(R.id.tv_button1).performClick();
        assertEquals("该功能暂时未开放", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        d.findViewById(R.id.tv_button2).performClick();
        // The dial intent starts only after an asynchronous step, so the wait lasts until it is
        // queued.
        TestSupport.waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
        Intent dial = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13800000000", dial.getDataString());
        // The store records the call under my id for this item.
        assertTrue(Toy.store().calls(me).contains(p.id));
    }

    @Test
    public void myListedItemDelistsAndMyDelistedItemListsAgainOrOpensTheEditor() {
        ToyApi.Product p = Toy.add(me, "thb", "绘本", 30, 120);
        ToyAndBookDetailActivity listed = Toy.detail(p.id, "fabu");
        // My own listed item hides the collect button, and tv_button1 offers to delist it.
        assertEquals(View.GONE, listed.findViewById(R.id.iv_collection).getVisibility());
        assertEquals("下架", Toy.text(listed.getWindow().getDecorView(), R.id.tv_button1));
        listed.findViewById(R.id.tv_button1).performClick();
        // Delisting sets activeFlag to "N" on the server and closes the page.
        TestSupport.waitFor(() -> "N".equals(p.activeFlag) && listed.isFinishing());
        assertEquals("已下架", ShadowToast.getTextOfLatestToast());
        // follow checks that the next started intent targets ToyCommentListActivity and then
        // starts it; the list opens on the delisted tab.
        ToyCommentListActivity list = Toy.follow(listed, ToyCommentListActivity.class);
        assertEquals("xiajia", list.getIntent().getStringExtra("commentType"));

        // In xiajia mode, tv_button1 edits the item and tv_button2 lists it again.
        ToyAndBookDetailActivity delisted = Toy.detail(p.id, "xiajia");
        assertEquals("编辑", Toy.text(delisted.getWindow().getDecorView(), R.id.tv_button1));
        assertEquals("上架", Toy.text(delisted.getWindow().getDecorView(), R.id.tv_button2));
        delisted.findViewById(R.id.tv_button1).performClick();
        Intent edit = shadowOf(delisted).getNextStartedActivity();
        // The editor is told it is editing through ToyUploadFlag, and it receives the loaded item
        // as a serialized toyBean with the same id.
        assertTrue(edit.getBooleanExtra("ToyUploadFlag", false));
        assertEquals(p.id, ((ToyCommentDetailBean.Info) edit.getSerializableExtra("toyBean"))._id);
        delisted.findViewById(R.id.tv_button2).performClick();
        // Listing again sets activeFlag back to "Y" and opens the list on its fabu tab.
        TestSupport.waitFor(() -> "Y".equals(p.activeFlag) && delisted.isFinishing());
        assertEquals("已上架", ShadowToast.getTextOfLatestToast());
        assertEquals("fabu", Toy.follow(delisted, ToyCommentListActivity.class).getIntent().getStringExtra("commentType"));

        // Seen from a stale 我发布的 list, an item delisted meanwhile says so instead of delisting.
        p.activeFlag = "N";
        // The page is opened in fabu mode, but the item's flag is "N", so the button label follows
        // the loaded flag and not the mode.
        ToyAndBookDetailActivity stale = Toy.detail(p.id, "fabu");
        assertEquals("已下架", Toy.text(stale.getWindow().getDecorView(), R.id.tv_button1));
        stale.findViewById(R.id.tv_button1).performClick();
        assertEquals("该宝贝已下架", ShadowToast.getTextOfLatestToast());
        // In this state, tv_button2 opens the upload screen instead.
        stale.findViewById(R.id.tv_button2).performClick();
        assertEquals(ToyAndBookuploadActivity.class.getName(), shadowOf(stale).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theButtonsOfAnItemThatFailedToLoadSaySo() {
        ToyApi.Product p = Toy.add(me, "thb", "绘本", 30, 120);
        ToyApi.Product other = Toy.add("seller", "thb", "别人的", 30, 120);
        // productInfoUrl is a static field, so it is saved here and restored in finally; later
        // tests then load from the served URL even if opening a page throws.
        String served = ToyConstants.ApiUrls.productInfoUrl;
        // Nothing listens on loopback port 1, so both page loads below fail.
        ToyConstants.ApiUrls.productInfoUrl = "http://127.0.0.1:1/smallApp/twj/getProductInfo";
        ToyAndBookDetailActivity d, browsed;
        try {
            d = Toy.detail(p.id, "fabu");
            browsed = Toy.detail(other.id, "toyAndbook");
        } finally {
            ToyConstants.ApiUrls.productInfoUrl = served;
        }
        // The failed loads leave a network-error toast.
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        // Without loaded data, tv_button1 only shows a toast and the item stays listed, and
        // tv_button2 starts nothing.
        d.findViewById(R.id.tv_button1).performClick();
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
        d.findViewById(R.id.tv_button2).performClick();
        assertEquals(null, shadowOf(d).getNextStartedActivity());
        assertEquals("Y", p.activeFlag);

        // The network is back for the call, but the number came with the page that failed.
        ShadowToast.reset();
        // The call is recorded in the store, because the network is reachable again, but no dial
        // intent starts, because the phone number was never loaded.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        browsed.findViewById(R.id.tv_button2).performClick();
        TestSupport.waitFor(() -> "数据异常".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Toy.store().calls(me).contains(other.id));
        assertEquals(null, shadowOf(browsed).getNextStartedActivity());
    }
}

/*
 * Robolectric tests for the list screen reached from the 我的 grid. Each test signs a user in, seeds
 * schools and the member's lists in the Kinder store, then reaches KIndNearKinderCommentActivity
 * with a "type" extra, either by a grid click or by a direct start. It then pushes a location fix
 * into the activity's locationListener. After that it polls the RecyclerView's item count with
 * TestSupport.waitFor before reading rows. The cases cover favourites, enrolments and history,
 * paging by total, a failed request, and deleting an upload by long press.
 */
package com.syretec.huadou.activity.nearkinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.KinderApi;
import standin.StandInServer;
import standin.State;

/** Job 5: my lists from the 我的 grid, paging by total, and deleting an upload. */
@RunWith(RobolectricTestRunner.class)
public class KIndNearKinderCommentActivityTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test begins from whatever TestSupport.freshApp sets up.
        TestSupport.freshApp();
    }

    private static RecyclerView list(KIndNearKinderCommentActivity a) {
        return (RecyclerView) a.findViewById(R.id.rv_refresh);
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers read
     * only rows on screen, after waiting for the count.
     */
    private static String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.tv_location_school_name)).getText().toString();
    }

    /** Opens the list a grid cell leads to and feeds it a fix. */
    private static KIndNearKinderCommentActivity open(KindFamilyLocationActivity home, int cell, String type) {
        GridView grid = (GridView) home.findViewById(R.id.nearKinder_gridview);
        // The grid cell decides the list type. Cell 0 gives "collection", cell 1 gives "enroll"
        // and cell 2 gives "browsing", as the tests below assert.
        grid.performItemClick(null, cell, cell);
        KIndNearKinderCommentActivity a = Kinder.follow(home, KIndNearKinderCommentActivity.class);
        assertEquals(type, a.getIntent().getStringExtra("type"));
        // The fix at 30, 120 is the same point every seeded school is placed at.
        a.locationListener.onLocationChanged(Kinder.fix(30, 120, "这里"));
        return a;
    }

    @Test
    public void momSeesHerFavouritesEnrolmentsAndHistory() {
        State.SubUser mom = Kinder.signIn("13800000041", "mom");
        List<KinderApi.School> schools = new ArrayList<>();
        // Three schools, 园0 to 园2, all owned by "x" and all at the fix point.
        for (int i = 0; i < 3; i++) schools.add(KinderApi.addSchool(StandInServer.state(), "x", "园" + i, 30, 120));
        KinderApi.Member m = Kinder.store().member(mom.userID);
        // The lists are set up as favourites = 园0 then 园1, enrolls = 园2, and recent = 园1 then 园0.
        m.favourites.add(schools.get(0).id);
        m.favourites.add(schools.get(1).id);
        m.enrolls.add(schools.get(2).id);
        m.recent.add(schools.get(1).id);
        m.recent.add(schools.get(0).id);
        KindFamilyLocationActivity home = Kinder.start(KindFamilyLocationActivity.class,
                new Intent().putExtra("userType", "mom").putExtra("isKindOK", true));
        TestSupport.waitFor(() -> home.findViewById(R.id.nearKinder_gridview) != null);

        KIndNearKinderCommentActivity favourites = open(home, 0, "collection");
        TestSupport.waitFor(() -> list(favourites).getAdapter().getItemCount() == 2);
        assertEquals("我的收藏", Kinder.text(favourites, R.id.tv_title));
        // 园1 is expected on top even though 园0 was favourited first.
        assertEquals("园1", name(list(favourites), 0));

        KIndNearKinderCommentActivity enrolled = open(home, 1, "enroll");
        TestSupport.waitFor(() -> list(enrolled).getAdapter().getItemCount() == 1);
        assertEquals("我的预约", Kinder.text(enrolled, R.id.tv_title));
        assertEquals("园2", name(list(enrolled), 0));

        KIndNearKinderCommentActivity history = open(home, 2, "browsing");
        TestSupport.waitFor(() -> list(history).getAdapter().getItemCount() == 2);
        // Here 园1 comes first, the same order in which recent was filled.
        assertEquals("园1", name(list(history), 0));

        ((GridView) home.findViewById(R.id.nearKinder_gridview)).performItemClick(null, 3, 3);
        // The fourth grid cell leads to the child-info screen rather than to a list.
        Kinder.follow(home, KindChildInfoActivity.class);
    }

    @Test
    public void aLongListPagesTwentyAtATimeUpToItsEnd() {
        State.SubUser mom = Kinder.signIn("13800000042", "mom");
        for (int i = 0; i < 45; i++) {
            Kinder.store().member(mom.userID).favourites.add(
                    KinderApi.addSchool(StandInServer.state(), "x", "园" + i, 30, 120).id);
        }
        KIndNearKinderCommentActivity a = Kinder.start(KIndNearKinderCommentActivity.class,
                new Intent().putExtra("type", "collection"));
        a.locationListener.onLocationChanged(Kinder.fix(30, 120, "这里"));
        RecyclerView list = list(a);
        // Each expected total is reached before the next scroll. Forty-five favourites load as 20,
        // then 40, then the last 5 for 45. The final 45 checks that scrolling past the end loads
        // nothing more.
        for (int expected : new int[]{20, 40, 45, 45}) {
            TestSupport.waitFor(() -> list.getAdapter().getItemCount() == expected);
            // Scrolling by 100000 pixels goes beyond any row height, so the last row comes on
            // screen and the next page is asked for.
            list.scrollBy(0, 100000);
        }
        // Polls once more, giving work started by the last scroll a chance to run before the final
        // count.
        TestSupport.waitFor(() -> true);
        assertEquals(45, list.getAdapter().getItemCount());
        // With 45 rows, position 44 is the last one, and it holds 园0, the first school added.
        assertEquals("园0", name(list, 44));
    }

    @Test
    public void aFailedRequestStopsTheSpinnerAndSaysSo() {
        Kinder.signIn("13800000044", "mom");
        // With StandInServer.down set, the list request fails.
        StandInServer.down = true;
        KIndNearKinderCommentActivity a = Kinder.start(KIndNearKinderCommentActivity.class,
                new Intent().putExtra("type", "collection"));
        a.locationListener.onLocationChanged(Kinder.fix(30, 120, "这里"));
        TestSupport.waitFor(() -> "亲,网络请求失败了哦~".equals(ShadowToast.getTextOfLatestToast()));
        // Even on failure the pull-to-refresh spinner must be stopped.
        assertFalse(((SwipeRefreshLayout) a.findViewById(R.id.srl_refresh)).isRefreshing());
    }

    @Test
    public void masterDeletesAnUploadWithALongPress() {
        State.SubUser master = Kinder.signIn("13800000043", "master");
        // Two schools belong to the master and one to "someone". Only the master's two should
        // appear in the upload list.
        KinderApi.School mine = KinderApi.addSchool(StandInServer.state(), master.userID, "我的园", 30, 120);
        KinderApi.addSchool(StandInServer.state(), master.userID, "另一所", 30, 120);
        KinderApi.addSchool(StandInServer.state(), "someone", "别人的", 30, 120);
        KIndNearKinderCommentActivity a = Kinder.start(KIndNearKinderCommentActivity.class,
                new Intent().putExtra("type", "upload"));
        a.locationListener.onLocationChanged(Kinder.fix(30, 120, "这里"));
        RecyclerView list = list(a);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("上传记录", Kinder.text(a, R.id.tv_title));
        // 另一所 sits at position 0, so 我的园 is at position 1, which is the row long-pressed next.
        assertEquals("另一所", name(list, 0));

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rl_location_item).performLongClick();
        assertTrue(Kinder.dialogShows("确定删除这条信息么"));
        Kinder.tapInDialog("确定");
        TestSupport.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The delete must reach the store as well as the list.
        assertFalse(Kinder.store().schools.containsKey(mine.id));
        assertEquals("另一所", name(list, 0));
    }
}

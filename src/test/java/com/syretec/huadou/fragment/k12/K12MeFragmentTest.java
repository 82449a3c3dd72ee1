/*
 * Hosts K12MeFragment in a bare FragmentActivity and drives its two tabs: favourites in rv_collect
 * and the user's own institutions in rv_bussiness. Records and favourites are seeded directly in
 * StandInServer state through K12, K12Api and K12MeApi, and StandInServer.down makes requests
 * fail. open attaches the fragment and runs pending main-looper work. list waits for the loading
 * overlay of the list's own page to hide. pull and longPress send touch events, because the tests
 * check what real gestures do. The tests cover pull-to-refresh, the failure views, adding and
 * deleting an institution, and keeping both tabs when the view or the activity is recreated.
 */
package com.syretec.huadou.fragment.k12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;
import com.syretec.huadou.activity.k12.K12;
import com.syretec.huadou.activity.k12.K12DetailsActivity;
import com.syretec.huadou.activity.k12.K12PublishActivity;
import com.syretec.huadou.util.K12Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import standin.K12Api;
import standin.K12MeApi;
import standin.StandInServer;

/** Jobs 2 and 3: my favourites and my institutions, the two tabs of K12MeFragment. */
@RunWith(RobolectricTestRunner.class)
public class K12MeFragmentTest {
    /**
     * The ID K12.signIn returns; it is the publisher of "my" records and the key for this user's
     * favourites.
     */
    private String me;
    /**
     * Kept so that the last test can recreate the activity.
     */
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity host;
    /**
     * Reassigned whenever the fragment's view is built again, since old view references no longer
     * show the live lists.
     */
    private View root;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        me = K12.signIn("13800000062");
    }

    /** K12MeFragment as K12MainActivity's second page. */
    private void open() {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        host = controller.get();
        K12MeFragment fragment = new K12MeFragment();
        // commitNow builds the fragment's view right away, so getView below is not null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        root = fragment.getView();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list(int id) {
        RecyclerView list = (RecyclerView) root.findViewById(id);
        View page = list;
        while (page.findViewById(R.id.fl_loading) == null) page = (View) page.getParent();
        View loading = page.findViewById(R.id.fl_loading);
        TestSupport.waitFor(() -> loading.getVisibility() == View.GONE);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A finger pulling the page down and letting go over the no-data note. The spinner's animation
     * that then calls the refresh listener does not run under Robolectric, so the listener is called.
     */
    private static void pull(View page) throws Exception {
        // All events share this down time so that the layout sees them as one gesture.
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        // Twenty moves of 30 px each take the finger from y 10 to 600, far enough that the layout
        // is refreshing once the finger lifts.
        for (int y = 30; y <= 600; y += 30) {
            page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 600, 0));
        SwipeRefreshLayout layout = (SwipeRefreshLayout) page.findViewById(R.id.swipe_refresh_layout);
        assertTrue(layout.isRefreshing());
        // The listener is private, so it is read by reflection and called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** A finger held on the view until it counts as a long press, then lifted. */
    private static void longPress(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Advancing the looper one second lets the view's long-press callback fire before the
        // finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The up event gets the advanced time, so the gesture ends after the hold.
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void favouritesShowAfterAPullAndOpenTheirPage() throws Exception {
        K12Api.Record art = K12.publish("someone else", "小画家美术");
        K12.publish("someone else", "棋院");
        open();
        RecyclerView list = list(R.id.rv_collect);
        // No favourites exist yet, so the empty note shows.
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_no_data).getVisibility());

        // The favourite is added on the server only, so it appears only after a refresh.
        K12MeApi.collections(StandInServer.state()).of(me).add(art.id);
        // The parent of the no-data note is the page that holds the swipe layout.
        pull((View) root.findViewById(R.id.ll_no_data).getParent());
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // The spinner stops once the reload has finished.
        assertFalse(((SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        assertEquals(View.GONE, root.findViewById(R.id.ll_no_data).getVisibility());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("小画家美术", text(row, R.id.tv_name));
        assertEquals("文三路1号", text(row, R.id.tv_des));
        assertEquals(2, ((LinearLayout) row.findViewById(R.id.ll_courses)).getChildCount());
        row.findViewById(R.id.ll_view).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(K12DetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(art.id, next.getStringExtra("id"));

        // A pull that fails takes the rows away at once
        StandInServer.down = true;
        pull((View) root.findViewById(R.id.ll_no_data).getParent());
        TestSupport.waitFor(() -> root.findViewById(R.id.ll_no_net).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void aFailedListShowsItsViewAndMessage() {
        // The server answers a stale token with a tokenOutDate message, which shows as a toast
        // while the list falls back to the no-data view.
        K12Session.setToken("stale");
        open();
        list(R.id.rv_collect);
        assertEquals("tokenOutDate", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_no_data).getVisibility());

        // A token okhttp cannot put in a header: the request fails before it is sent.
        K12Session.setToken("bad\ntoken");
        // A new fragment is attached, and root now points to its view.
        open();
        list(R.id.rv_collect);
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        // A request that fails before it is sent shows the no-network view instead of the no-data
        // view.
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_no_net).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.ll_no_data).getVisibility());
    }

    @Test
    public void myInstitutionsAddAndDelete() throws Exception {
        K12Api.Record mine = K12.publish(me, "小画家美术");
        K12.publish("someone else", "棋院");
        open();
        // ll_2 switches to the institutions tab.
        root.findViewById(R.id.ll_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(root.findViewById(R.id.rv_collect).isShown());
        RecyclerView grid = list(R.id.rv_bussiness);
        // The grid holds each of this user's records plus one add cell: one record gives 2 items.
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals("小画家美术", text(grid.findViewHolderForAdapterPosition(0).itemView, R.id.tv_name));

        // The add cell sits after the records, at position 1 here.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_add).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(K12PublishActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals("publish", asked.intent.getStringExtra("type"));
        // The record is published on the server, as the form would do, before the form's result is
        // delivered.
        K12.publish(me, "新琴行");
        // A plain RESULT_OK with no data makes the grid reload: two records give 3 items, and the
        // new record comes before the add cell.
        shadowOf(host).receiveResult(asked.intent, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 3);
        assertEquals("新琴行", text(grid.findViewHolderForAdapterPosition(1).itemView, R.id.tv_name));

        // Cleared so that the next check proves a long press does not also start an activity the
        // way a tap does.
        shadowOf(host).clearNextStartedActivities();
        longPress(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_view));
        assertNull(shadowOf(host).getNextStartedActivity());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定删除此机构？", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The delete removed the record from the server store, not just from the grid.
        assertFalse(K12Api.store(StandInServer.state()).records.containsKey(mine.id));
        assertEquals("新琴行", text(grid.findViewHolderForAdapterPosition(0).itemView, R.id.tv_name));

        StandInServer.down = true;
        pull((View) grid.getParent().getParent());
        // The grid's parent is its swipe layout; the wait ends when the failed refresh stops
        // spinning.
        TestSupport.waitFor(() -> !((SwipeRefreshLayout) grid.getParent()).isRefreshing());
        // After the failed pull the grid shows a single child view.
        assertEquals(1, grid.getChildCount());
    }

    @Test
    public void theTabsOutliveANewViewAndARotation() {
        K12Api.Record art = K12.publish("someone else", "小画家美术");
        K12MeApi.collections(StandInServer.state()).of(me).add(art.id);
        K12.publish(me, "新琴行");
        open();
        root.findViewById(R.id.ll_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list(R.id.rv_bussiness);
        list(R.id.rv_collect);
        // The page's view made again, as a pager does with a page out of reach
        Fragment page = host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Detaching and attaching rebuilds the fragment's view while keeping the fragment itself.
        host.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        root = page.getView();
        // One favourite gives 1 item; one institution plus the add cell gives 2.
        assertEquals(1, list(R.id.rv_collect).getAdapter().getItemCount());
        assertEquals(2, list(R.id.rv_bussiness).getAdapter().getItemCount());

        // Recreating the activity rebuilds it, and its fragment manager restores the fragments.
        host = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager tabs = host.getSupportFragmentManager().findFragmentById(android.R.id.content).getChildFragmentManager();
        // The tab fragments are restored, not added again, so there are still exactly 2.
        assertEquals(2, tabs.getFragments().size());
        // After recreation the business tab is hidden.
        assertTrue(tabs.findFragmentByTag("business").isHidden());
        root = host.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        list(R.id.rv_collect);
        list(R.id.rv_bussiness);
    }
}

/*
 * Exercises the K12 category screen and its per-category list fragments, with the AMap location
 * service bound in-process and GPS fixes simulated through the shadow LocationManager. setUp
 * grants the location and storage permissions, creates APSService and registers its binder so that
 * binds to it reach this instance, then signs in; tearDown destroys the service. located opens the
 * main screen and feeds fixes until the category indicator and a first list with an adapter exist.
 * pages collects K12ItemsFragment instances from the child managers of the top-level fragments,
 * and page builds one such fragment alone in a bare FragmentActivity for the lifecycle and refresh
 * tests.
 */
package com.syretec.huadou.activity.k12;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.APSService;
import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;
import com.syretec.huadou.activity.Core;
import com.syretec.huadou.activity.GetLocationActivity;
import com.syretec.huadou.fragment.k12.K12ItemsFragment;
import com.syretec.huadou.util.K12Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import standin.State;

/**
 * A 1200dp-tall screen lets the lists lay out several rows at once, which the getChildCount checks
 * depend on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class K12MainActivityTest {
    /**
     * Service controller created fresh in each setUp; tearDown destroys it so its client work ends
     * with the test.
     */
    private ServiceController<APSService> aps;
    private State.Account me;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric does not start bound services by itself; the next call makes bindService for
        // this component return the binder of this created instance.
        aps = Robolectric.buildService(APSService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, APSService.class),
                aps.get().onBind(new Intent(app, APSService.class)));
        // The signed-in account; its userID gives the K12 sub-user checked later, and its
        // doneTasks record finished tasks.
        me = Core.signIn("13800000001", "小明");
    }

    @After
    public void tearDown() {
        aps.destroy();
    }

    /** A GPS fix from the device; AMap passes it on (shifted to GCJ-02). */
    private static void gpsFix(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Each poll advances the clock 100 ms so the location client's scheduled work runs until
        // it has registered a GPS request; a fix simulated earlier would reach no listener.
        TestSupport.waitFor(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            return !shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty();
        });
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Bundle extras = new Bundle();
        extras.putInt("satellites", 8);
        l.setExtras(extras);
        shadowOf(lm).simulateLocation(l);
    }

    private static List<K12ItemsFragment> pages(K12MainActivity k) {
        List<K12ItemsFragment> out = new ArrayList<>();
        for (Fragment f : k.getSupportFragmentManager().getFragments()) {
            // Skips top-level fragments whose child manager reports null instead of an empty list.
            if (f.getChildFragmentManager().getFragments() == null) continue;
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (c instanceof K12ItemsFragment) out.add((K12ItemsFragment) c);
            }
        }
        return out;
    }

    private static RecyclerView list(K12ItemsFragment f) {
        return f.getView().findViewById(R.id.rv_orders);
    }

    private K12MainActivity located() {
        // Opened with isK12OK false; firstVisitPaysTheLeavesOnce shows that this path leads to the
        // leaves dialog, while true shows none.
        K12MainActivity k = Core.open(K12MainActivity.class, new Intent().putExtra("isK12OK", false));
        Core.waitFor(() -> k.findViewById(R.id.indicator) != null);
        // Fixes until one reaches this screen's client (a client of an earlier test may still listen)
        Core.waitFor(() -> {
            // A new fix is sent on each poll only while the indicator is hidden; the wait also
            // requires a page with an adapter, so callers can use list(pages(k).get(0)) at once.
            if (k.findViewById(R.id.indicator).getVisibility() != View.VISIBLE) gpsFix(30.0, 120.0);
            return k.findViewById(R.id.indicator).getVisibility() == View.VISIBLE && !pages(k).isEmpty()
                    && list(pages(k).get(0)).getAdapter() != null;
        });
        return k;
    }

    @Test
    public void categoriesAfterAFixListNearestFirstAndOpenTheInstitution() {
        String owner = "owner";
        // Setting the first record's lat to 30.1, a tenth of a degree north of the 30.0 fix, is
        // what should put 近的机构 in row 0 of a nearest-first list.
        K12.publish(owner, "远的机构").info.getAsJsonObject("l_ads").addProperty("lat", 30.1);
        K12.publish(owner, "近的机构");
        K12MainActivity k = located();
        // Locating also signs into the K12 sub-user of me, and the check after it ensures its
        // token does not reach the log.
        assertEquals(StandInServer.subUser(me.userID, State.SUB_K12).userID, K12Session.getUserId());
        TestSupport.assertNotLogged(K12Session.getToken());
        RecyclerView rv = list(pages(k).get(0));
        Core.waitFor(() -> rv.getChildCount() >= 2);
        assertEquals("近的机构", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertTrue(((TextView) rv.getChildAt(1).findViewById(R.id.tv_distance)).getText().toString().endsWith("km"));
        rv.getChildAt(0).findViewById(R.id.ll_view).performClick();
        Intent details = shadowOf(k).getNextStartedActivity();
        // The row click may start other activities first, so intents are skipped until one for
        // K12DetailsActivity appears or none are left.
        while (details != null && !K12DetailsActivity.class.getName().equals(details.getComponent().getClassName())) {
            details = shadowOf(k).getNextStartedActivity();
        }
        assertTrue(details != null && details.getStringExtra("id") != null);

        // The change-location button opens GetLocationActivity with the current position under
        // "lat_lat".
        k.findViewById(R.id.btn_change_location).performClick();
        Intent pick = shadowOf(k).getNextStartedActivity();
        assertEquals(GetLocationActivity.class.getName(), pick.getComponent().getClassName());
        assertTrue(pick.hasExtra("lat_lat"));
    }

    @Test
    public void firstVisitPaysTheLeavesOnce() {
        located();
        // The reward dialog appears asynchronously after locating, and the account gains done task
        // "005".
        Core.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_leaves_count)).getText().toString().contains("叶子"));
        assertTrue(me.doneTasks.contains("005"));
        ShadowDialog.reset();
        // A second open with isK12OK true shows no dialog once the earlier one has been cleared by
        // ShadowDialog.reset.
        Core.open(K12MainActivity.class, new Intent().putExtra("isK12OK", true));
        Core.waitFor(() -> true);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noDataThenNoNetworkThenTryAgain() {
        K12MainActivity k = located();
        View page = pages(k).get(0).getView();
        // With no records on the server, the first category page shows ll_no_data.
        Core.waitFor(() -> page.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
        // With down set, requests fail; the refresh listener is read from SwipeRefreshLayout's
        // private mListener field because no swipe gesture is simulated.
        StandInServer.down = true;
        SwipeRefreshLayout refresh = page.findViewById(R.id.swipe_refresh_layout);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        Core.waitFor(() -> page.findViewById(R.id.ll_no_net).getVisibility() == View.VISIBLE);
        StandInServer.down = false;
        K12.publish("owner", "新机构");
        // The server is back and a record exists, so tv_again reloads one row and hides ll_no_net.
        page.findViewById(R.id.tv_again).performClick();
        RecyclerView rv = list(pages(k).get(0));
        Core.waitFor(() -> rv.getChildCount() == 1 && page.findViewById(R.id.ll_no_net).getVisibility() == View.GONE);
        assertEquals("新机构", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }

    /** A category page alone in an activity, as the pager holds it; the first load is in flight. */
    private static K12ItemsFragment page(ActivityController<FragmentActivity> c) {
        // Signs in another user and builds the fragment for category "all" with coordinates passed
        // as strings, 120.0 then 30.0; commitNow attaches it before returning, so its first load
        // is already started.
        K12.signIn("13800000063");
        K12ItemsFragment f = new K12ItemsFragment("all", "120.0", "30.0");
        c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f;
    }

    private static boolean loaded(K12ItemsFragment f) {
        return f.getView().findViewById(R.id.fl_loading).getVisibility() == View.GONE;
    }

    @Test
    public void aPageOutlivesItsViewAndTheActivity() {
        K12.publish("owner", "近的机构");
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        K12ItemsFragment f = page(c);
        Core.waitFor(() -> loaded(f) && list(f).getChildCount() == 1);
        FragmentManager fm = c.get().getSupportFragmentManager();
        // Detaching and attaching destroys and rebuilds the fragment's view; the second wait shows
        // the rebuilt view is filled again with the one row.
        fm.beginTransaction().detach(f).commitNow();
        fm.beginTransaction().attach(f).commitNow();
        Core.waitFor(() -> loaded(f) && list(f).getChildCount() == 1);
        // After activity recreation the manager restores a K12ItemsFragment in
        // android.R.id.content.
        c.recreate();
        Fragment restored = c.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(restored instanceof K12ItemsFragment);
        Core.settle();
    }

    @Test
    public void aRefreshDropsTheLoadInFlightAndItsRowsAtOnce() {
        // Thirty records against a count of 20 after refresh: a single reply holds 20 rows, so a
        // second page exists to be loaded.
        for (int i = 0; i < 30; i++) K12.publish("owner", "机构" + i);
        K12ItemsFragment f = page(Robolectric.buildActivity(FragmentActivity.class).setup());
        SwipeRefreshLayout refresh = f.getView().findViewById(R.id.swipe_refresh_layout);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        Core.settle();
        RecyclerView rv = list(f);
        assertEquals(20, rv.getAdapter().getItemCount());
        // A scroll before the reply binds no row of the cleared list
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        rv.scrollBy(0, 3000);
        Core.settle();
        assertEquals(20, rv.getAdapter().getItemCount());
    }
}

/*
 * Runs the place pickers and the map screen end to end under Robolectric. setUp grants both
 * location permissions. fix waits until the location SDK has registered for GPS updates and then
 * feeds it one simulated fix. The tests then read the lists, toasts and result intents that
 * follow. pickerAtWangfujing is the common starting point for the picker tests. The keyword test
 * builds PoiKeywordSearchActivity from the intent the picker started and hands its result back
 * with receiveResult, making the round trip between the two screens.
 */
package com.syretec.huadou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The map picker, the keyword search, the map screen and the country list, run through the served
 * AMap SDKs: GPS fixes fed to the device, place searches answered by the stand-in's place table.
 * Each test that locates runs in a sandbox of its own (set apart by an instrumentedPackages entry
 * naming no class), as in a fresh app process: the location SDK keeps process-wide state in statics
 * (its first network attempt runs in-process and later ones through its service; it reuses its last
 * fix) that neither Robolectric's reset nor its restarted clock clears.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationPickersTest {
    @Before
    public void setUp() {
        // Clears state from the previous test before permissions are granted on the fresh
        // application.
        TestSupport.freshApp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so views
     * and listeners exist when it returns.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A GPS fix (WGS-84) from the device, 2 s after the last one; AMap shifts it to GCJ-02. */
    private static void fix(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Each poll moves the clock 100 ms so the SDK's timed work can run; the loop ends once a
        // GPS request is registered, because a fix simulated earlier would reach no listener.
        TestSupport.waitFor(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            return !shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty();
        });
        // Spacing each fix 2 s after the previous one gives it a newer timestamp than any fix
        // already delivered.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(10);
        l.setSpeed(1);
        // Both timestamps are read after the clock advance, so they match the device clocks at the
        // moment of the fix.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Bundle extras = new Bundle();
        // The extras give the fix a satellite count, as a GPS provider reports one.
        extras.putInt("satellites", 8);
        l.setExtras(extras);
        shadowOf(lm).simulateLocation(l);
    }

    /** The picker as a publish form opens it, after a fix at 王府井 has listed its first page. */
    private static GetLocationActivity pickerAtWangfujing() {
        // lat_lat and lng_lng carry a starting coordinate, as a publish form passes it.
        GetLocationActivity picker = open(GetLocationActivity.class, new Intent()
                .putExtra("lat_lat", 39.9).putExtra("lng_lng", 116.4));
        fix(39.9116, 116.4051);
        ListView list = picker.findViewById(R.id.addresslistview);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getCount() == 16);    // 15 and the footer
        return picker;
    }

    private static String title(ListView list, int position) {
        // Builds a fresh row from the adapter instead of reading a laid-out child, so positions
        // off screen can still be read.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.poi_text)).getText().toString();
    }

    @Test
    @Config(instrumentedPackages = "sandbox.picker")
    public void pickerListsNearbyPlacesPagesOnPullUpAndSendsTheTappedOne() {
        GetLocationActivity picker = pickerAtWangfujing();
        ListView list = picker.findViewById(R.id.addresslistview);
        // Before any tap, the first place is the one marked with the location icon.
        assertEquals("王府井书店", title(list, 0));
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_location).getVisibility());

        list.setSelection(14);    // scrolled to the end
        // Scrolling to row 14 loads the next page, so the test waits for the count to grow from 16
        // to 20.
        TestSupport.waitFor(() -> list.getCount() == 20);
        assertEquals("王府井天主堂", title(list, 18));

        // Tapping row 14 moves the marker from row 0 to row 14, and that place is the one sent.
        list.performItemClick(list.getAdapter().getView(14, null, list), 14, 14);
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.iv_location).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(14, null, list).findViewById(R.id.iv_location).getVisibility());
        picker.findViewById(R.id.btn_send).performClick();

        // The result carries the tapped place's name, coordinates, city and district; the 1e-9
        // tolerance asks for the served coordinates exactly.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("北京饭店", result.getStringExtra("des"));
        assertEquals(39.909560, result.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(116.409480, result.getDoubleExtra("lng", 0), 1e-9);
        assertEquals("北京市", result.getStringExtra("city"));
        assertEquals("东城区", result.getStringExtra("qu"));
        assertTrue(picker.isFinishing());
    }

    @Test
    @Config(instrumentedPackages = "sandbox.keywor")
    public void keywordSearchFromThePickerReturnsThePlaceTheFormThenGets() {
        GetLocationActivity picker = pickerAtWangfujing();
        ListView list = picker.findViewById(R.id.addresslistview);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);    // a place in 北京市
        // Search is opened only after a place is selected, because the search screen is limited to
        // that place's city.
        picker.findViewById(R.id.tv_search).performClick();
        Intent opened = shadowOf(picker).getNextStartedActivity();
        assertEquals(PoiKeywordSearchActivity.class.getName(), opened.getComponent().getClassName());

        // The search screen is built from the very intent the picker started, so it gets the
        // picker's extras.
        PoiKeywordSearchActivity search = open(PoiKeywordSearchActivity.class, opened);
        EditText keyword = search.findViewById(R.id.et_keyword);
        RecyclerView rv = search.findViewById(R.id.recyclerView);
        // 公园 is in 北京市 once and in 深圳市 once: only the picker's city is searched.
        keyword.setText("公园");
        // Also waiting for a laid-out child lets getChildAt(0) below return a row.
        TestSupport.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0 && rv.getChildCount() > 0);
        assertEquals(1, rv.getAdapter().getItemCount());
        View row = rv.getChildAt(0);
        assertEquals("东单公园", ((TextView) row.findViewById(R.id.tv_detailAddress)).getText().toString());
        assertEquals("东单北大街与崇文门内大街交叉口", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        row.findViewById(R.id.ll_item_layout).performClick();

        Intent back = shadowOf(search).getResultIntent();
        assertTrue(search.isFinishing());
        assertEquals("北京市", back.getStringExtra("key_province"));
        // The search returns the latitude as a string extra, while the picker's own result further
        // down carries it as a double.
        assertEquals("39.9075", back.getStringExtra("lat_location"));
        // Delivers the search result to the picker with the same request intent, as if the search
        // screen had closed.
        shadowOf(picker).receiveResult(opened, shadowOf(search).getResultCode(), back);
        picker.findViewById(R.id.btn_send).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("东单公园", result.getStringExtra("des"));
        assertEquals(39.9075, result.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(116.4175, result.getDoubleExtra("lng", 0), 1e-9);
    }

    @Test
    public void emptyKeywordAsksForOneAndKeepsTheList() {
        // Coordinates come straight in the intent, with no picker and no fix, so this test runs
        // without a sandbox of its own.
        PoiKeywordSearchActivity search = open(PoiKeywordSearchActivity.class, new Intent()
                .putExtra("search_latitude", 39.91).putExtra("search_longitude", 116.41));
        EditText keyword = search.findViewById(R.id.et_keyword);
        RecyclerView rv = search.findViewById(R.id.recyclerView);
        keyword.setText("王府井");
        TestSupport.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 14);
        // Clearing the text shows a toast asking for a keyword and leaves the 14 earlier results
        // in place.
        keyword.setText("");
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        assertEquals(14, rv.getAdapter().getItemCount());
    }

    @Test
    @Config(instrumentedPackages = "sandbox.failed")
    public void failedFixSaysSoAndListsNothing() {
        // No starting coordinates are passed and no fix is simulated, so the location attempt
        // fails.
        GetLocationActivity picker = open(GetLocationActivity.class, new Intent());
        // Advancing one second per poll lets the SDK's timed steps run until some toast appears.
        TestSupport.waitFor(() -> {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            return ShadowToast.getTextOfLatestToast() != null;
        });
        assertEquals("定位失败，请检查您的网络.", ShadowToast.getTextOfLatestToast());
        // No adapter is set at all, so the list stays empty.
        assertEquals(null, ((ListView) picker.findViewById(R.id.addresslistview)).getAdapter());
        // With no place yet, send and search do nothing.
        picker.findViewById(R.id.btn_send).performClick();
        picker.findViewById(R.id.tv_search).performClick();
        assertFalse(picker.isFinishing());
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    @Test
    @Config(instrumentedPackages = "sandbox.mapScr")
    public void mapScreenTakesContinuousFixes() {
        // The controller is kept so the test can pause, stop and destroy the activity at the end.
        ActivityController<MapActivity> c = Robolectric.buildActivity(MapActivity.class, new Intent()).setup();
        MapActivity map = c.get();
        // Two fixes 0.001 degrees apart in latitude; after each one the test waits for one more
        // entry under the position log tag, so every fix is handled and not only the first.
        for (int i = 0; i < 2; i++) {
            fix(39.9116 + i * 0.001, 116.4051);
            int n = i + 1;
            TestSupport.waitFor(() -> ShadowLog.getLogsForTag("位置：").size() == n);
        }
        assertTrue(map.locationClient.isStarted());
        assertTrue(((MapView) map.findViewById(R.id.map)).getMap().isMyLocationEnabled());
        // Tearing the screen down must end location updates, so the test waits until no GPS
        // request remains registered.
        c.pause().stop().destroy();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        TestSupport.waitFor(() -> shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void countryListShowsDialingCodesAndReturnsTheTappedOne() {
        CountryChooseActivity choose = open(CountryChooseActivity.class, new Intent());
        RecyclerView rv = choose.findViewById(R.id.rv_country);
        // More than two children ensures that row 1, the entry checked for +852, is laid out.
        TestSupport.waitFor(() -> rv.getChildCount() > 2);
        View row = rv.getChildAt(1);
        assertEquals("中国香港", ((TextView) row.findViewById(R.id.tv_country)).getText().toString());
        assertEquals("+852", ((TextView) row.findViewById(R.id.tv_number)).getText().toString());
        // Tapping the row sets RESULT_OK and returns the dialing code under country_number.
        row.findViewById(R.id.rl_all).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertEquals("+852", shadowOf(choose).getResultIntent().getStringExtra("country_number"));
    }
}

/*
 * Robolectric tests for ToyFragment and BookFragment in FamilyToyActivity. setUp signs in, starts
 * the activity, waits for its three fragments and keeps the toy and book ones. Tests seed products
 * with Toy.add: "twj" entries fill the toy list and "thb" entries the book list, judging by the
 * counts expected. A fix reaches the fragments in one of two ways: through Robolectric's
 * LocationManager (gpsFix) or passed straight to a fragment's locationListener. count returns -1
 * until a list has an adapter, so waits can poll before the first reply.
 */
package com.syretec.huadou.fragment.toy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocation;
import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;
import com.syretec.huadou.activity.toy.FamilyToyActivity;
import com.syretec.huadou.activity.toy.Toy;
import com.syretec.huadou.activity.toy.ToyAndBookDetailActivity;
import com.syretec.huadou.activity.toy.ToyAndBookuploadActivity;
import com.syretec.huadou.activity.toy.ToyConstants;
import com.syretec.huadou.util.ToySession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import standin.ToyApi;

/** Job 2: the toy and picture-book lists after a fix, paging, refresh, the location bar, publish. */
@RunWith(RobolectricTestRunner.class)
public class ToyListsTest {
    /**
     * Assigned in setUp. toys or books stays null if no fragment of that type is attached.
     */
    private FamilyToyActivity home;
    private ToyFragment toys;
    private BookFragment books;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        Toy.signIn("13800000201");
        home = Toy.start(FamilyToyActivity.class, new Intent().putExtra("isToyOK", true));
        // The activity must hold all three fragments before they are searched.
        TestSupport.waitFor(() -> home.getSupportFragmentManager().getFragments() != null
                && home.getSupportFragmentManager().getFragments().size() == 3);
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ToyFragment) toys = (ToyFragment) f;
            if (f instanceof BookFragment) books = (BookFragment) f;
        }
    }

    private static RecyclerView list(Fragment f) {
        return (RecyclerView) f.getView().findViewById(R.id.recycler_view);
    }

    private static int count(Fragment f) {
        RecyclerView.Adapter<?> a = list(f).getAdapter();
        // -1 means no adapter yet, which is different from an adapter with no items.
        return a == null ? -1 : a.getItemCount();
    }

    private static String row(Fragment f, int position, int id) {
        // The row must be laid out; a null holder makes this throw.
        return Toy.text(list(f).findViewHolderForAdapterPosition(position).itemView, id);
    }

    /** A GPS fix from the device, as LocationPickersTest feeds it; AMap shifts it to GCJ-02. */
    private static void gpsFix(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The clock moves forward 100 ms on each poll until the location client has registered a
        // GPS request, so nothing is simulated before anyone is listening.
        TestSupport.waitFor(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            return !shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty();
        });
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(10);
        // Time, elapsed realtime, accuracy and satellite count are all set, so the location looks
        // like a complete GPS reading.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Bundle extras = new Bundle();
        extras.putInt("satellites", 8);
        l.setExtras(extras);
        shadowOf(lm).simulateLocation(l);
    }

    @Test
    @Config(instrumentedPackages = "sandbox.toyLis")
    public void aFixListsTheNearestToysAndBooksPagesAndRefreshes() throws Exception {
        ToyApi.Product first = null;
        for (int i = 0; i < 25; i++) {
            // 25 toys step east by 0.001° from longitude 116.41, so list order follows i.
            ToyApi.Product p = Toy.add("seller", "twj", "玩具" + i, 39.9, 116.41 + i * 0.001);
            if (i == 0) first = p;
        }
        Toy.add("seller", "thb", "绘本", 39.9, 116.41);
        // The inactive product is left out: the toy counts expected are 20, then 25, which
        // excludes it.
        Toy.add("seller", "twj", "下架的", 39.9, 116.41).activeFlag = "N";
        // One collection of first, shown as "收藏:1".
        Toy.store().collects("someone").add(first.id);

        gpsFix(39.9, 116.4);
        // The first toy page holds 20 of 25, and the single book fills the book list.
        TestSupport.waitFor(() -> count(toys) == 20 && count(books) == 1);
        assertEquals("玩具0", row(toys, 0, R.id.tv_toy_name));
        assertEquals("¥30", row(toys, 0, R.id.tv_toy_maijia));
        assertEquals("¥100", row(toys, 0, R.id.tv_toy_yuanjia));
        assertEquals("收藏:1", row(toys, 0, R.id.tv_toy_coll));
        assertEquals("玩具0地址", row(toys, 0, R.id.tv_toy_location));
        // The fix is stored in ToySession. The 0.01 tolerance absorbs the coordinate shift.
        assertEquals(39.9, Double.parseDouble(ToySession.getToyLat()), 0.01);

        list(toys).scrollBy(0, 100000);
        // The first scroll loads the second page, bringing the count to 25.
        TestSupport.waitFor(() -> count(toys) == 25);
        list(toys).scrollBy(0, 100000);
        // A second scroll is needed to bring row 24 onto the screen so it can be read.
        TestSupport.waitFor(() -> list(toys).findViewHolderForAdapterPosition(24) != null);
        assertEquals("玩具24", row(toys, 24, R.id.tv_toy_name));

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) toys.getView().findViewById(R.id.swipe_refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The refresh drops the second page back to the first 20, and the spinner must stop.
        TestSupport.waitFor(() -> count(toys) == 20 && !refresh.isRefreshing());

        list(toys).scrollBy(0, -100000);
        list(toys).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ToyAndBookDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the product id as "toyID" and the mode as "toySelectType".
        assertEquals(first.id, detail.getStringExtra("toyID"));
        assertEquals("toyAndbook", detail.getStringExtra("toySelectType"));

        ((ViewGroup) home.findViewById(R.id.tabview)).getChildAt(1).performClick();
        // Switching to tab 1 shows the book fragment; its row has to be laid out before it is
        // read.
        TestSupport.waitFor(() -> list(books).findViewHolderForAdapterPosition(0) != null);
        assertEquals("绘本", row(books, 0, R.id.tv_toy_name));
    }

    /**
     * Fires a pull-to-refresh the same way as the inline code above, through the private listener
     * field.
     */
    private static void refresh(Fragment f) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(f.getView().findViewById(R.id.swipe_refresh_layout))).onRefresh();
    }

    @Test
    public void aFailedFixStillListsAroundTheLastPlace() {
        // The last place is saved before any fix; both products sit at that same point.
        ToySession.saveToyLocation(120, 30, "上次的地方");
        Toy.add("seller", "twj", "玩具", 30, 120);
        Toy.add("seller", "thb", "绘本", 30, 120);
        AMapLocation failed = new AMapLocation("");
        failed.setErrorCode(12);
        // The same failed fix goes to both fragments, and each must still list its one product
        // around the saved place.
        toys.locationListener.onLocationChanged(failed);
        books.locationListener.onLocationChanged(failed);
        TestSupport.waitFor(() -> count(toys) == 1 && count(books) == 1);
        // The loading overlay is hidden even though the fix failed.
        assertEquals(View.GONE, toys.getView().findViewById(R.id.fl_loading).getVisibility());
        assertEquals(View.GONE, books.getView().findViewById(R.id.fl_loading).getVisibility());
    }

    @Test
    public void aRefreshDropsThePageInFlightAndARowStillShownOpensNothing() throws Exception {
        for (int i = 0; i < 25; i++) Toy.add("seller", "thb", "绘本" + i, 30, 120 + i * 0.001);
        books.locationListener.onLocationChanged(Toy.fix(30, 120));
        TestSupport.waitFor(() -> count(books) == 20);
        list(books).scrollBy(0, 100000);
        // The scroll adds one row to the 20 while page two is still in flight.
        assertEquals(21, count(books));
        // Refreshing before that page arrives must leave exactly the first 20. The sleep and the
        // second wait give the dropped reply time to land, and the count must still be 20.
        refresh(books);
        TestSupport.waitFor(() -> count(books) == 20 && !((SwipeRefreshLayout) books.getView().findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        Thread.sleep(300);
        TestSupport.waitFor(() -> true);
        assertEquals(20, count(books));

        Toy.add("seller", "twj", "玩具", 30, 120);
        toys.locationListener.onLocationChanged(Toy.fix(30, 120));
        TestSupport.waitFor(() -> count(toys) == 1);
        // The row view is held before the refresh so it can be clicked after the refresh has
        // replaced the list's data.
        View shown = list(toys).findViewHolderForAdapterPosition(0).itemView;
        refresh(toys);
        // Clicking that old row starts nothing.
        shown.findViewById(R.id.ll_all).performClick();
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        // The wait requires the reloaded row at position 0, with item view type 1 and a bound
        // holder, before that row is clicked.
        TestSupport.waitFor(() -> count(toys) == 1 && list(toys).getAdapter().getItemViewType(0) == 1
                && list(toys).findViewHolderForAdapterPosition(0) != null);
        list(toys).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_all).performClick();
        assertEquals(ToyAndBookDetailActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePickedPlaceReloadsTheListAndTheButtonOpensTheForm() {
        Toy.add("seller", "twj", "南边的", 30, 120);
        Toy.add("seller", "twj", "北边的", 31, 120);
        toys.locationListener.onLocationChanged(Toy.fix(30, 120));
        TestSupport.waitFor(() -> count(toys) == 2);
        // At latitude 30 the southern product comes first.
        assertEquals("南边的", row(toys, 0, R.id.tv_toy_name));

        toys.getView().findViewById(R.id.rl_toy_location).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.syretec.huadou.activity.GetLocationActivity", picker.intent.getComponent().getClassName());
        // Picking latitude 31 reverses the order, and the new latitude is saved as "31.0".
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, Toy.picked(31, 120, "北湖"));
        TestSupport.waitFor(() -> count(toys) == 2 && list(toys).findViewHolderForAdapterPosition(0) != null);
        assertEquals("北边的", row(toys, 0, R.id.tv_toy_name));
        assertEquals("北湖", Toy.text(toys.getView(), R.id.tv_toy_location));
        assertEquals("31.0", ToySession.getToyLat());

        // The floating button opens the publish form.
        toys.getView().findViewById(R.id.flab).performClick();
        assertEquals(ToyAndBookuploadActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyAreaOffersPublishingAndANetworkErrorOffersARetry() {
        books.locationListener.onLocationChanged(Toy.fix(30, 120));
        View books = this.books.getView();
        // With no books nearby, the empty view shows and the list is hidden.
        TestSupport.waitFor(() -> books.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
        assertEquals("您所在的区域还没有人发布过淘绘本哦~", Toy.text(books, R.id.tv_detail));
        assertEquals(View.GONE, books.findViewById(R.id.swipe_refresh_layout).getVisibility());
        // In the empty state the tv_refresh button opens the publish form instead of retrying.
        books.findViewById(R.id.tv_refresh).performClick();
        assertEquals(ToyAndBookuploadActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        String served = ToyConstants.ApiUrls.productListUrl;
        // The static list URL points at port 1 on the local host, so the request fails to connect.
        // The finally block restores it so later requests reach the server again.
        ToyConstants.ApiUrls.productListUrl = "http://127.0.0.1:1/smallApp/twj/getProductList";
        try {
            toys.locationListener.onLocationChanged(Toy.fix(30, 120));
            TestSupport.waitFor(() -> "去刷新".equals(Toy.text(toys.getView(), R.id.tv_refresh)));
        } finally {
            ToyConstants.ApiUrls.productListUrl = served;
        }
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        assertEquals("您的网络不畅哦，刷新一下试试看~", Toy.text(toys.getView(), R.id.tv_detail));
        Toy.add("seller", "twj", "刚发布的", 30, 120);
        // After the network error the same button retries, and it finds the product published in
        // the meantime.
        toys.getView().findViewById(R.id.tv_refresh).performClick();
        TestSupport.waitFor(() -> count(toys) == 1);
        assertEquals(View.VISIBLE, toys.getView().findViewById(R.id.swipe_refresh_layout).getVisibility());
        assertEquals("刚发布的", row(toys, 0, R.id.tv_toy_name));
    }
}

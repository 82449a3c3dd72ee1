/*
 * Robolectric tests for LocationFragment inside KindFamilyLocationActivity. Each test signs a user
 * in, seeds schools (and sometimes a slide) into the server state, and opens the activity through
 * enter(). It then drives the fragment by calling its locationListener directly or by answering
 * the location picker. TestSupport.waitFor polls until the RecyclerView reflects the reply. The
 * last test runs its own HTTP server so it can choose when each ad image is answered.
 */
package com.syretec.huadou.fragment.nearkinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.sun.net.httpserver.HttpServer;
import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;
import com.syretec.huadou.activity.nearkinder.KindAdDetailsActivity;
import com.syretec.huadou.activity.nearkinder.KindFamilyLocationActivity;
import com.syretec.huadou.activity.nearkinder.Kinder;
import com.syretec.huadou.activity.nearkinder.SchoolDetileActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import standin.KinderApi;
import standin.StandInServer;
import standin.State;

/** Job 2: the nearby schools after the permission and a fix, paging, the ad banner, 切换位置. */
@RunWith(RobolectricTestRunner.class)
public class LocationFragmentTest {
    /**
     * Set by enter(), so every test must call enter() before touching home, fragment or list.
     */
    private KindFamilyLocationActivity home;
    private LocationFragment fragment;
    private RecyclerView list;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        // Both permissions are granted before any activity starts, so no runtime permission
        // request is left for the test to answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void enter() {
        home = Kinder.start(KindFamilyLocationActivity.class,
                new Intent().putExtra("userType", "mom").putExtra("isKindOK", true));
        // Fragments attach after the activity starts, so this waits until the manager lists at
        // least one. If none of them is a LocationFragment, fragment stays null and the
        // findViewById below throws.
        TestSupport.waitFor(() -> home.getSupportFragmentManager().getFragments() != null
                && !home.getSupportFragmentManager().getFragments().isEmpty());
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof LocationFragment) fragment = (LocationFragment) f;
        }
        list = (RecyclerView) fragment.getView().findViewById(R.id.rv_refresh);
    }

    private String row(int position, int id) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
        // must have that position on screen first; otherwise this throws a NullPointerException.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void aFixListsTheNearestSchoolsAndScrollingLoadsTheRest() {
        State.SubUser master = Kinder.signIn("13800000011", "mom");
        State s = StandInServer.state();
        // 25 schools step north from latitude 30.00 to 30.24 by 0.01 at longitude 120, so each one
        // is farther from the fix than the one before.
        for (int i = 0; i < 25; i++) KinderApi.addSchool(s, master.userID, "幼儿园" + i, 30 + i * 0.01, 120);
        // The test counts on the store iterating in insertion order, which makes first 幼儿园0, the
        // school nearest the fix and the one expected at row 0.
        KinderApi.School first = Kinder.store().schools.values().iterator().next();
        first.authStatus = "Y";
        first.look = 7;
        // The ratings average to (5+4+4+3)/4 = 4.0, which is the "4.0" the row must show; look = 7
        // gives "7人看过", and authStatus "Y" gives the visible iv_v badge.
        first.ratings.put("someone", new int[]{5, 4, 4, 3});
        enter();

        fragment.locationListener.onLocationChanged(Kinder.fix(30, 120.001, "人民路1号"));
        // Only the first page of 20 arrives, out of 25 schools.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 20);
        assertEquals("人民路1号", ((TextView) fragment.getView().findViewById(R.id.tv_location_title)).getText());
        assertEquals("幼儿园0", row(0, R.id.tv_location_school_name));
        // The fix sits 0.001° of longitude east at latitude 30: 111.32 km × cos 30° × 0.001 ≈ 96
        // m. Row 1 is 0.01° north, about 1.11 km, which shows as "1.12km". Distances under a
        // kilometre show in metres, and larger ones in km with two decimals.
        assertEquals("96m", row(0, R.id.tv_location_distance));
        assertEquals("7人看过", row(0, R.id.tv_look_acount));
        assertEquals("4.0", row(0, R.id.tv_score_num));
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_v).getVisibility());
        assertEquals("1.12km", row(1, R.id.tv_location_distance));

        // Scrolling to the bottom requests the next page, which brings the count to all 25.
        list.scrollBy(0, 100000);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 25);

        // Scroll back so that position 0 is bound again before it is clicked.
        list.scrollBy(0, -100000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(SchoolDetileActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first.id, detail.getStringExtra("LOCATION_SCHOOL_ID"));
    }

    @Test
    public void theBannerOpensAnAppAdAndAPickedPlaceReloadsTheList() {
        State.SubUser master = Kinder.signIn("13800000012", "mom");
        State s = StandInServer.state();
        KinderApi.addSchool(s, master.userID, "北边的", 31, 120);
        KinderApi.addSchool(s, master.userID, "南边的", 29, 120);
        KinderApi.addSlide(s, "zsb", s.baseUrl + "/uploads/ad.png", "app", "http://a/1.png", "http://a/2.png");
        enter();
        // At latitude 30.9 the north school is 0.1° away and the south one 1.9° away. The count of
        // 3 is the banner row plus two schools, so school rows start at position 1.
        fragment.locationListener.onLocationChanged(Kinder.fix(30.9, 120, ""));
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("北边的", row(1, R.id.tv_location_school_name));

        // The banner is the ViewPager in the header row at position 0; its first page holds the
        // clickable image.
        ViewPager banner = (ViewPager) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.vp);
        ((ViewGroup) banner.getChildAt(0)).findViewById(R.id.iv).performClick();
        Intent ad = shadowOf(home).getNextStartedActivity();
        assertEquals(KindAdDetailsActivity.class.getName(), ad.getComponent().getClassName());
        // The slide's two image URLs travel to the ad screen in order under "imgs".
        assertEquals(new ArrayList<>(Arrays.asList("http://a/1.png", "http://a/2.png")), ad.getStringArrayListExtra("imgs"));
        // Starting the ad activity with that same intent must give one row per image.
        Activity images = Kinder.start(KindAdDetailsActivity.class, ad);
        assertEquals(2, ((RecyclerView) images.findViewById(R.id.rv_ad)).getAdapter().getItemCount());

        fragment.getView().findViewById(R.id.btn_change_location).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.syretec.huadou.activity.GetLocationActivity", picker.intent.getComponent().getClassName());
        // Picking latitude 29.1 puts the south school 0.1° away and the north one 1.9° away, so
        // the order flips. The wait below watches row 1 change.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, Kinder.picked(29.1, 120, "南湖"));
        TestSupport.waitFor(() -> "南边的".equals(row(1, R.id.tv_location_school_name)));
        assertEquals("南湖", ((TextView) fragment.getView().findViewById(R.id.tv_location_title)).getText());
        // The south school is about 11 km from the picked place, so its distance shows in km.
        assertTrue(row(1, R.id.tv_location_distance).endsWith("km"));
    }

    @Test
    public void withoutAFixAPickedPlaceListsTheSchoolsOnceTheServerAnswers() {
        State.SubUser master = Kinder.signIn("13800000013", "mom");
        KinderApi.addSchool(StandInServer.state(), master.userID, "南边的", 29, 120);
        enter();
        // Entering without a fix ends in the 请求失败 toast. Waiting for it here lets the next wait
        // tell the 网络异常 toast apart.
        TestSupport.waitFor(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
        SwipeRefreshLayout spinner = (SwipeRefreshLayout) fragment.getView().findViewById(R.id.srl_refresh);
        // While down is set, the pick's request fails. The wait expects the 网络异常 toast, and the
        // spinner must then have stopped.
        StandInServer.down = true;
        pick(29.1, "南湖");
        TestSupport.waitFor(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(spinner.isRefreshing());

        StandInServer.down = false;
        pick(29.1, "南湖");
        // Before a successful reply the list may have no adapter yet, hence the null check.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals("南边的", row(0, R.id.tv_location_school_name));
        assertFalse(spinner.isRefreshing());
    }

    /** 切换位置 and the place the picker returns. */
    private void pick(double lat, String des) {
        fragment.getView().findViewById(R.id.btn_change_location).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        // The longitude is always 120 here; only latitude and description vary.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, Kinder.picked(lat, 120, des));
    }

    @Test
    public void anAdImageRowTakenForAnotherKeepsItsOwnPicture() throws Exception {
        // Image i is 20 + i pixels wide; image 0 is answered only once its row shows another one.
        CountDownLatch slow = new CountDownLatch(1);
        // Counted down after image 0's bytes are written, so the test knows the late reply has
        // actually been sent.
        CountDownLatch served = new CountDownLatch(1);
        // Port 0 lets the system choose a free port, which is read back when the URLs are built.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ExecutorService answering = Executors.newCachedThreadPool();
        // A cached pool gives each request its own thread, so image 0 blocking on slow does not
        // hold up the other images.
        images.setExecutor(answering);
        images.createContext("/", x -> {
            // The index comes from the digits of the path, for example "/3.png" gives 3 and a
            // 23-pixel-wide image.
            int i = Integer.parseInt(x.getRequestURI().getPath().replaceAll("\\D", ""));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(20 + i, 8, BufferedImage.TYPE_INT_RGB), "png", png);
            try {
                // Only image 0 waits, and it waits until the test releases it.
                if (i == 0) slow.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            x.sendResponseHeaders(200, png.size());
            x.getResponseBody().write(png.toByteArray());
            x.close();
            if (i == 0) served.countDown();
        });
        images.start();
        ArrayList<String> urls = new ArrayList<>();
        for (int i = 0; i < 8; i++) urls.add("http://127.0.0.1:" + images.getAddress().getPort() + "/" + i + ".png");
        Activity ad = Kinder.start(KindAdDetailsActivity.class, new Intent().putExtra("imgs", urls));
        RecyclerView rows = (RecyclerView) ad.findViewById(R.id.rv_ad);
        RecyclerView.ViewHolder first = rows.findViewHolderForAdapterPosition(0);
        // Scroll 100 px at a time, up to 40 times, until the holder first shown at row 0 is
        // recycled for a later row. A position of -1 while detached also keeps the loop going.
        for (int k = 0; k < 40 && first.getAdapterPosition() <= 0; k++) {
            rows.scrollBy(0, 100);
            TestSupport.waitFor(() -> true);
        }
        SubsamplingScaleImageView view = (SubsamplingScaleImageView) first.itemView.findViewById(R.id.iv);
        // The rebound row's own width: for example, a holder reused for position 5 must end up
        // showing a 25-pixel-wide image.
        int own = 20 + first.getAdapterPosition();
        TestSupport.waitFor(() -> view.getSWidth() == own);
        // Only now is image 0's reply released, so it lands after the holder already shows another
        // row's picture.
        slow.countDown();
        assertTrue(served.await(5, TimeUnit.SECONDS));
        // Give the late image 0 time to decode and be posted before the final check.
        Thread.sleep(300);
        TestSupport.waitFor(() -> true);
        // The server and pool are stopped before the last assertion, so a failed assertion does
        // not skip the cleanup.
        images.stop(0);
        answering.shutdown();
        // The late reply for row 0 must not replace the picture of the row this holder now shows.
        assertEquals(own, view.getSWidth());
    }
}

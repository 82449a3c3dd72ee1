/*
 * Robolectric tests for ReMainFragment, the home list of FamilyRecruitmentActivity. The employer
 * account publishes jobs, or a seeker posts a resume. Then a second user signs in with an identity
 * and the activity is built through an ActivityController. Each fix is an AMapLocation passed
 * straight to the fragment's locationListener, and fixAt waits for the loading overlay to go
 * before anything is asserted. Pull-to-refresh is fired by reading SwipeRefreshLayout's private
 * mListener through reflection, and StandInServer.down is set to make requests fail.
 */
package com.syretec.huadou.fragment.recruitment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;
import com.syretec.huadou.activity.GetLocationActivity;
import com.syretec.huadou.activity.recruitment.FamilyRecruitmentActivity;
import com.syretec.huadou.activity.recruitment.PositionDetailActivity;
import com.syretec.huadou.activity.recruitment.RecruitUser;
import com.syretec.huadou.util.RecruitSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/** The home list: a location fix, the entries around it, refresh and paging, empty and network-error views, the picker, a row. */
@RunWith(RobolectricTestRunner.class)
public class ReMainFragmentTest {
    /**
     * This account only publishes jobs; the user who views the list signs in separately in
     * enter().
     */
    private RecruitUser employer;
    /**
     * Kept so that a test can pause and resume the activity.
     */
    private ActivityController<FamilyRecruitmentActivity> controller;
    private FamilyRecruitmentActivity host;
    private ReMainFragment home;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        employer = new RecruitUser("13800000001");
    }

    /** The section opened as a job seeker (reward already claimed): its home list waits for a fix. */
    private void enter() {
        enter("interview");
    }

    private void enter(String identity) {
        // Sign-in happens before the activity is built, so the identity is in place when the
        // fragment starts.
        new RecruitUser("13800000002").signIn(identity);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyRecruitmentActivity.class)
                .putExtra("isRecruitmentOK", true);
        // setup() takes the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(FamilyRecruitmentActivity.class, intent).setup();
        host = controller.get();
        // The lambda assigns home each time it polls, and the wait stops once the fragment is
        // attached.
        TestSupport.waitFor(() -> (home = RecruitUser.fragment(host, ReMainFragment.class)) != null);
    }

    /**
     * Takes longitude first, the reverse of the order used by the fixes in the nearkinder tests.
     */
    private void fixAt(double lng, double lat) {
        AMapLocation fix = new AMapLocation("gps");
        // Error code 0 marks a successful AMap fix.
        fix.setErrorCode(0);
        fix.setLongitude(lng);
        fix.setLatitude(lat);
        home.locationListener.onLocationChanged(fix);
        // The loading overlay going away marks the first reply as handled.
        TestSupport.waitFor(() -> home.getView().findViewById(R.id.fl_loading).getVisibility() == View.GONE);
    }

    private void enterAt(double lng, double lat) {
        enter();
        fixAt(lng, lat);
    }

    private RecyclerView list() {
        return (RecyclerView) home.getView().findViewById(R.id.recycler_view);
    }

    private String text(int id) {
        return ((TextView) home.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void theJobsAroundTheFixRefreshPickAPlaceAndOpenOne() throws Exception {
        // far is about 0.5° east of the fix, while the other job is 0.001° away. Its id is kept to
        // check which row opens after the move.
        String far = employer.publish(116.90, 39.91, "厨师", "2000-3000", "远处幼儿园", "通州", "不限", "2027-01-01");
        employer.publish(116.401, 39.911, "保育员", "3000-5000", "阳光幼儿园", "东城", "大专", "2027-03-01");
        enterAt(116.40, 39.91);
        assertEquals("粉笔头", text(R.id.tv_title));
        // Both jobs come back, and the nearer one is the first child.
        assertEquals(2, list().getAdapter().getItemCount());
        View first = list().getChildAt(0);
        assertEquals("保育员", ((TextView) first.findViewById(R.id.tv_job_name)).getText().toString());

        employer.publish(116.402, 39.912, "配班老师", "3000-5000", "星星幼儿园", "东城", "本科", "2027-04-01");
        // SwipeRefreshLayout has no getter for its listener, so the private field is read and
        // onRefresh is called the way a pull would call it.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(home.getView().findViewById(R.id.swipe_refresh_layout))).onRefresh();
        // The refresh must pick up the third job, published after the first load.
        TestSupport.waitFor(() -> list().getAdapter().getItemCount() == 3);

        home.getView().findViewById(R.id.rl_toy_location).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(GetLocationActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The picker answers with "lng", "lat" and "des" extras. 116.91 puts far nearest of the
        // three.
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putExtra("lng", 116.91).putExtra("lat", 39.91).putExtra("des", "通州"));
        assertEquals("通州", text(R.id.tv_toy_location));
        // The wait needs both the adapter count and the laid-out children, so that getChildAt(0)
        // is the reloaded first row.
        TestSupport.waitFor(() -> list().getAdapter().getItemCount() == 3 && list().getChildCount() == 3);

        // The list is asked for around the picked place: the far job now comes first.
        list().getChildAt(0).findViewById(R.id.rl_employ).performClick();
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(PositionDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the job id under "id".
        assertEquals(far, detail.getStringExtra("id"));
    }

    @Test
    public void scrollingPagesToTheTotalAndARefreshStartsOver() throws Exception {
        // 23 jobs at the same point, one more page than the first 20.
        for (int i = 0; i < 23; i++) employer.publish(116.4, 39.9, "职位" + i, "2000-3000", "园" + i, "东城", "不限", "2027-01-01");
        enterAt(116.40, 39.91);
        assertEquals(20, list().getAdapter().getItemCount());
        list().scrollBy(0, 100000);
        // Scrolling to the end loads the last 3.
        TestSupport.waitFor(() -> list().getAdapter().getItemCount() == 23);

        // A pull to refresh, then a scroll before its reply: only the footer row is left to show.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(home.getView().findViewById(R.id.swipe_refresh_layout))).onRefresh();
        list().scrollBy(0, -100000);
        assertEquals(1, list().getChildCount());
        // The refresh reply starts over from the first page of 20.
        TestSupport.waitFor(() -> list().getAdapter().getItemCount() == 20);
    }

    @Test
    public void storageRefusedThenNoFixStillListsAroundTheLastPlace() {
        employer.publish(116.401, 39.911, "保育员", "3000-5000", "阳光幼儿园", "东城", "大专", "2027-03-01");
        // Storage is denied while location stays granted, so enter() leads to a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        enter();
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        // Answering that request as denied must still let the fragment create its locationClient.
        host.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        TestSupport.waitFor(() -> home.locationClient != null);

        AMapLocation failed = new AMapLocation("gps");
        // A fix that fails on location permission: the list still loads, with the one published
        // job.
        failed.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
        home.locationListener.onLocationChanged(failed);
        TestSupport.waitFor(() -> home.getView().findViewById(R.id.fl_loading).getVisibility() == View.GONE);
        assertEquals(1, list().getAdapter().getItemCount());
    }

    @Test
    public void noJobsShowsTheEmptyTextAndANetworkErrorOffersARefresh() {
        enterAt(116.40, 39.91);
        // With no jobs the empty text shows, and no refresh button is offered.
        assertEquals("您所在的区域还没有人发布过信息哦~", text(R.id.tv_detail));
        assertEquals(View.GONE, home.getView().findViewById(R.id.tv_refresh).getVisibility());

        // A fresh activity and fragment; home is reassigned by enter().
        enter();
        StandInServer.down = true;
        // The server is down for this fix, so the network-error text and the 去刷新 button appear.
        fixAt(116.40, 39.91);
        assertEquals("您的网络不畅哦，刷新一下试试看~", text(R.id.tv_detail));
        assertEquals("去刷新", text(R.id.tv_refresh));

        StandInServer.down = false;
        employer.publish(116.401, 39.911, "保育员", "3000-5000", "阳光幼儿园", "东城", "大专", "2027-03-01");
        // 去刷新 retries the request; the list becomes visible again once the new job arrives.
        home.getView().findViewById(R.id.tv_refresh).performClick();
        TestSupport.waitFor(() -> home.getView().findViewById(R.id.swipe_refresh_layout).getVisibility() == View.VISIBLE);
        assertEquals(1, list().getAdapter().getItemCount());
    }

    @Test
    public void anEmployerBackFromAMyListStillOpensTheResumeOfAHomeRow() {
        RecruitUser seeker = new RecruitUser("13800000004");
        seeker.resume("李华", "1998-05-06", "河北", "大专", "1-3年", "保育员", "4000", "喜欢孩子");
        // As an employer, the home list shows job seekers' resumes instead of jobs.
        enter("employ");
        fixAt(116.40, 39.91);
        assertEquals("李华", ((TextView) list().getChildAt(0).findViewById(R.id.tv_interview_name)).getText().toString());

        RecruitSession.setListType("employPosition"); // what the 已发布职位 list leaves behind
        // Pausing and resuming makes the fragment see the changed list type. The home row must
        // still open the seeker's resume.
        controller.pause().resume();
        list().getChildAt(0).findViewById(R.id.rl_interview).performClick();
        assertEquals(seeker.sub.userID, shadowOf(host).getNextStartedActivity().getStringExtra("id"));
    }
}

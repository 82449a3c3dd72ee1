/*
 * Drives the family-tutor list tab end to end under Robolectric. Each test seeds accounts through
 * TutorUser, signs in as a parent or a teacher, and opens FamilyTutorActivity. It then gives the
 * fragment a location by calling its location listener directly. The activity and list fields are
 * set by enterAt, or by hand in the permission test, so that setup must run before any row, item
 * or filter helper. Rows are read by scrolling to a position and waiting for its holder. Each
 * filter step waits until the row count settles and the loading overlay is gone.
 */
package com.syretec.huadou.fragment.tutor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;
import com.syretec.huadou.activity.GetLocationActivity;
import com.syretec.huadou.activity.tutor.CourseParentsDetailsActivity;
import com.syretec.huadou.activity.tutor.CourseTeacherDetailsActivity;
import com.syretec.huadou.activity.tutor.FamilyTutorActivity;
import com.syretec.huadou.activity.tutor.TutorUser;
import com.syretec.huadou.util.TutorSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The list around the fix: rows nearest first, the three filters, paging, refresh, the location bar, empty and error views. */
@RunWith(RobolectricTestRunner.class)
public class TutorMainFragmentTest {
    /**
     * Shared by every helper below; they hold nothing until enterAt or the permission test has
     * assigned them.
     */
    private FamilyTutorActivity activity;
    private TutorMainFragment list;

    @Before
    public void setUp() {
        // Resets app state before each test, so accounts seeded in one test never reach another.
        TestSupport.freshApp();
    }

    private void enterAt(TutorUser user, String type) {
        // The signed-in account type decides what the list shows: a parent sees teachers and a
        // teacher sees parents.
        user.signIn(type);
        activity = TutorUser.enter();
        list = TutorUser.tab(activity, TutorMainFragment.class);
        AMapLocation fix = new AMapLocation("gps");
        fix.setLongitude(116.40);
        fix.setLatitude(39.91);
        fix.setDescription("天安门附近");
        // The fix goes straight into the fragment's listener, so the test does not depend on the
        // location library producing one.
        list.locationListener.onLocationChanged(fix);
    }

    private RecyclerView rows() {
        return (RecyclerView) list.getView().findViewById(R.id.recycler_view);
    }

    private View item(int i) {
        // A RecyclerView only binds holders for laid-out positions, so the row is scrolled into
        // view first and then awaited, because layout does not happen immediately.
        rows().scrollToPosition(i);
        TestSupport.waitFor(() -> rows().findViewHolderForAdapterPosition(i) != null);
        return rows().findViewHolderForAdapterPosition(i).itemView;
    }

    private String row(int i, int id) {
        return ((TextView) item(i).findViewById(id)).getText().toString();
    }

    private void waitRows(final int n) {
        // Waiting for the count alone is not enough: the loading overlay must also be gone, so
        // rows are never read mid-load.
        TestSupport.waitFor(() -> rows().getAdapter() != null && rows().getAdapter().getItemCount() == n
                && list.getView().findViewById(R.id.fl_loading).getVisibility() == View.GONE);
    }

    private void filter(int tab, int option, int rowsAfter) {
        // The first click opens a filter tab and the second picks an option in it; the result is
        // then awaited as a row count.
        list.getView().findViewById(tab).performClick();
        list.getView().findViewById(option).performClick();
        waitRows(rowsAfter);
    }

    @Test
    public void parentFindsTeachersNearestFirstFiltersAndOpensOne() {
        // Two teachers share latitude 39.91. At that latitude 0.001° of longitude is roughly 85 m,
        // so the one at 116.401 should come first and the one at 116.45 last.
        new TutorUser("13800000011").signIn("teacher").teacher("李老师", "女", 116.45, 39.91, "小三", "英语");
        TutorUser near = new TutorUser("13800000012").signIn("teacher").teacher("王老师", "男", 116.401, 39.91, "初一", "数学");
        enterAt(new TutorUser("13800000013"), "parents");
        waitRows(2);
        assertEquals("天安门附近", ((TextView) list.getView().findViewById(R.id.tv_toy_location)).getText().toString());
        assertEquals("王老师", row(0, R.id.tv_course_name));
        assertEquals("85m 海淀", row(0, R.id.tv_distance));
        assertEquals("¥120起", row(0, R.id.tv_prize));
        assertEquals("4.26km 海淀", row(1, R.id.tv_distance));

        filter(R.id.ll3, R.id.tv_nv, 1);
        assertEquals("李老师", row(0, R.id.tv_course_name));
        filter(R.id.ll1, R.id.tv_ll_4, 1); // 三年级 is asked for as 小三
        filter(R.id.ll2, R.id.tv_ll2_4, 1); // 英语
        // Math with the female filter and the 小三 grade still set matches nobody, so the empty view
        // shows in place of rows.
        filter(R.id.ll2, R.id.tv_ll2_3, 0); // 数学: nobody female in 小三
        assertEquals("您所在的区域还没有人发布过好家教哦~", ((TextView) list.getView().findViewById(R.id.tv_detail)).getText().toString());
        // Clearing gender still leaves 0 rows, because the male math teacher teaches 初一; only
        // widening the grade to all, next, brings him back.
        filter(R.id.ll3, R.id.tv_gender, 0);
        filter(R.id.ll1, R.id.tv_ll_1, 1);
        assertEquals("王老师", row(0, R.id.tv_course_name));

        item(0).findViewById(R.id.ll_all).performClick();
        // Tapping a row must start the parents' detail screen for that teacher, passing the
        // teacher's userID as the "ID" extra.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(CourseParentsDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(near.sub.userID, open.getStringExtra("ID"));
    }

    @Test
    public void teacherPagesRefreshesMovesAndSeesErrors() throws Exception {
        // 23 parents stand 0.001° of longitude apart eastward from the fix, so distance order
        // matches i and a page of 20 leaves 3 for the next load.
        for (int i = 0; i < 23; i++) {
            new TutorUser("139000000" + (10 + i)).signIn("parents").parent("家长" + i, 116.40 + i * 0.001, 39.91, "高一", "物理");
        }
        enterAt(new TutorUser("13800000021"), "teacher");
        waitRows(20);
        assertEquals("高一物理", row(0, R.id.tv_course_name));
        assertEquals("上门方式：老师上门", row(0, R.id.tv_teach_style));
        // Scrolling to the last of the first 20 rows triggers a load, which brings in the
        // remaining 3.
        rows().scrollToPosition(19);
        waitRows(23);

        // SwipeRefreshLayout keeps its listener in a private field, so the test reads it by
        // reflection and calls onRefresh without a swipe gesture.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(list.getView().findViewById(R.id.swipe_refresh_layout))).onRefresh();
        rows().scrollBy(0, -100000); // before the reply: only the footer row is left to show
        assertEquals(1, rows().getChildCount());
        // After the refresh, only the first page of 20 comes back.
        waitRows(20);

        list.getView().findViewById(R.id.rl_toy_location).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(GetLocationActivity.class.getName(), pick.getComponent().getClassName());
        // The picker's result carries lng, lat and des. Moving to 116.42 makes parent 20, who
        // stands at exactly 116.40 + 20 × 0.001, the nearest.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("lng", 116.42).putExtra("lat", 39.91).putExtra("des", "西单"));
        rows().scrollBy(0, 100000);
        // As with the refresh, the old rows are dropped before the new reply arrives.
        assertEquals(1, rows().getChildCount());
        waitRows(20);
        assertEquals("西单", ((TextView) list.getView().findViewById(R.id.tv_toy_location)).getText().toString());
        assertEquals("家长20", row(0, R.id.tv_name));

        item(0).findViewById(R.id.ll_all).performClick();
        // Teachers open the teacher-side detail screen, unlike the parent flow above.
        assertEquals(CourseTeacherDetailsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A request that cannot be sent shows the network-error view; 去刷新 retries.
        String token = TutorSession.getTutorToken();
        // The newline in the token stops the request from being sent, which drives the fragment to
        // its error view.
        TutorSession.setTutorToken("bad\ntoken");
        filter(R.id.ll3, R.id.tv_nan, 0);
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        TextView retry = (TextView) list.getView().findViewById(R.id.tv_refresh);
        assertEquals("去刷新", retry.getText().toString());
        // The real token is restored before the retry, so the retry succeeds and the list becomes
        // visible again.
        TutorSession.setTutorToken(token);
        retry.performClick();
        waitRows(20);
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.swipe_refresh_layout).getVisibility());
    }

    @Test
    public void refusedPermissionsThenNoFixStillListTeachersWithoutCourses() throws Exception {
        TutorUser teacher = new TutorUser("13800000011").signIn("teacher").teacher("李老师", "女", 116.45, 39.91, "小三", "英语");
        teacher.noCourses(true);
        new TutorUser("13800000013").signIn("parents");
        // The activity is built by hand so that the permission request can be answered before any
        // fix arrives.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyTutorActivity.class).putExtra("isTurorOK", true);
        activity = Robolectric.buildActivity(FamilyTutorActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> ((ViewGroup) activity.findViewById(R.id.tabview)).getChildCount() == 2);
        list = TutorUser.tab(activity, TutorMainFragment.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Both requested permissions are refused; the fragment must still create its location
        // client, which the next line waits for.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        TestSupport.waitFor(() -> list.locationClient != null);

        AMapLocation failed = new AMapLocation("gps");
        // A failed fix carries only an error code and no coordinates, yet the list must still
        // load.
        failed.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
        list.locationListener.onLocationChanged(failed);
        waitRows(1);
        assertEquals("李老师", row(0, R.id.tv_course_name));
        // noCourses(true) leaves this teacher without courses, so the price field is empty rather
        // than showing a starting price.
        assertEquals("", row(0, R.id.tv_prize));
    }
}

/*
 * Checks the profile page each user type sees of the other: a parent viewing a teacher through
 * CourseParentsDetailsActivity and a teacher viewing a parent through
 * CourseTeacherDetailsActivity. setUp creates a teacher and a parent with published details and
 * grants CALL_PHONE; each test signs its viewer in again before opening the page by the other
 * user's sub userID. Follow is toggled twice, and the count is read from a freshly opened page
 * each time, so the stored count is checked and not only the button text.
 */
package com.syretec.huadou.activity.tutor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A profile page as a row opens it: details, course rows, follow ↔ followed, call. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailsActivityTest {
    /**
     * Both are created in setUp, the parent signed in last, so each test signs its viewer in again
     * explicitly.
     */
    private TutorUser teacher, parent;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        teacher = new TutorUser("13800000031").signIn("teacher").teacher("王老师", "男", 116.41, 39.92, "初一", "数学");
        parent = new TutorUser("13800000032").signIn("parents").parent("张妈妈", 116.40, 39.91, "小三", "英语");
        // CALL_PHONE is granted so a tap on tv_phone starts ACTION_CALL.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    /**
     * Opens the page with the viewed user's sub userID as the ID extra and returns once fl_loading
     * is GONE.
     */
    private static <T extends Activity> T open(Class<T> type, TutorUser whom) {
        final T a = TutorUser.open(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("ID", whom.sub.userID));
        TestSupport.waitFor(() -> a.findViewById(R.id.fl_loading).getVisibility() == View.GONE);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clears earlier toasts first, so the wait only passes on a toast shown by this click, not a
     * leftover with the same text.
     */
    private static void tap(Activity a, int id, final String toast) {
        ShadowToast.reset();
        a.findViewById(id).performClick();
        TestSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void parentSeesTheTeacherFollowsUnfollowsAndCalls() {
        parent.signIn("parents");
        CourseParentsDetailsActivity a = open(CourseParentsDetailsActivity.class, teacher);
        assertEquals("王老师", text(a, R.id.tv_name));
        assertEquals("北京-海淀", text(a, R.id.tv_address));
        assertEquals("被关注：0", text(a, R.id.tv_count));
        assertEquals("专职教师", text(a, R.id.tv_now_job));
        assertEquals("任职单位：", text(a, R.id.tv1));
        assertEquals("一中", text(a, R.id.tv_now_school));
        LinearLayout courses = (LinearLayout) a.findViewById(R.id.ll_course);
        assertEquals(1, courses.getChildCount());
        // The single course row shows its price with a ¥ prefix.
        assertEquals("¥120", ((TextView) courses.getChildAt(0).findViewById(R.id.tv3)).getText().toString());
        assertEquals("+关注", text(a, R.id.tv_guanzhu));

        tap(a, R.id.tv_guanzhu, "关注成功");
        assertEquals("已关注", text(a, R.id.tv_guanzhu));
        // The count is read from a second, newly opened page, so it reflects the stored follow
        // rather than the state of a.
        assertEquals("被关注：1", text(open(CourseParentsDetailsActivity.class, teacher), R.id.tv_count));
        tap(a, R.id.tv_guanzhu, "取消关注成功");
        assertEquals("+关注", text(a, R.id.tv_guanzhu));

        a.findViewById(R.id.tv_phone).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call dials the viewed user's phone through a tel: Uri.
        assertEquals("tel:13911112222", call.getDataString());
    }

    @Test
    public void teacherSeesTheParentsRowsFollowsAndCalls() {
        teacher.signIn("teacher");
        CourseTeacherDetailsActivity a = open(CourseTeacherDetailsActivity.class, parent);
        assertEquals("张妈妈", text(a, R.id.tv_name));
        assertEquals("0", text(a, R.id.tv_count));
        View row = ((LinearLayout) a.findViewById(R.id.ll_course)).getChildAt(0);
        assertEquals("9", ((TextView) row.findViewById(R.id.tv1)).getText().toString());
        assertEquals("老师上门", ((TextView) row.findViewById(R.id.tv9)).getText().toString());

        tap(a, R.id.tv_guanzhu, ""); // the follow toast's text is empty in the code
        // Each follow and unfollow is checked on a new page: the count goes 0, 1, 0.
        assertEquals("1", text(open(CourseTeacherDetailsActivity.class, parent), R.id.tv_count));
        tap(a, R.id.tv_guanzhu, "取消关注成功");
        assertEquals("0", text(open(CourseTeacherDetailsActivity.class, parent), R.id.tv_count));

        a.findViewById(R.id.tv_phone).performClick();
        assertEquals("tel:13933334444", shadowOf(a).getNextStartedActivity().getDataString());
    }
}

/*
 * Opens the user's own profile from the 我的 tab and checks which screen it becomes by tutor type
 * and by whether a profile exists. fromMeTab enters the section, taps ll_me_info, starts the
 * activity that tap fired and waits for its load, so every check follows the route a user takes. A
 * teacher without a profile is passed on to TeacherPublishActivity in add mode while the details
 * screen finishes; with a profile, tv_guanzhu opens the form in edit mode and a saved edit shows
 * on reopening. A parent's page offers the same edit entry to ParentPublishActivity.
 */
package com.syretec.huadou.activity.tutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;
import com.syretec.huadou.fragment.tutor.TutorMeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My own profile from the 我的 tab: shown with +编辑 when published (and the edit saved), else the form in add mode. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    /**
     * type must be the activity the tab fires for the signed-in tutor type; it is started from the
     * fired intent and returned once fl_loading is GONE.
     */
    private static <T extends Activity> T fromMeTab(Class<T> type) {
        TutorMeFragment me = TutorUser.tab(TutorUser.enter(), TutorMeFragment.class);
        me.getView().findViewById(R.id.ll_me_info).performClick();
        final T a = TutorUser.open(type, shadowOf(me.getActivity()).getNextStartedActivity());
        TestSupport.waitFor(() -> a.findViewById(R.id.fl_loading).getVisibility() == View.GONE);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void teacherWithoutProfileGetsTheFormInAddMode() {
        new TutorUser("13800000051").signIn("teacher");
        TeacherMeInfoDetailsActivity a = fromMeTab(TeacherMeInfoDetailsActivity.class);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TeacherPublishActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("add", next.getStringExtra("type"));
        // The details screen finishes itself after handing off to the form.
        assertTrue(a.isFinishing());
    }

    @Test
    public void teacherSeesTheProfileAndEditsIt() {
        TutorUser me = new TutorUser("13800000052").signIn("teacher").teacher("王老师", "男", 116.41, 39.92, "初一", "数学");
        // A parent follows this teacher so the count reads 被关注：1; the teacher then signs in again
        // to view their own page.
        new TutorUser("13800000053").signIn("parents").follow("parents", me);
        me.signIn("teacher");
        TeacherMeInfoDetailsActivity a = fromMeTab(TeacherMeInfoDetailsActivity.class);
        assertEquals("王老师", text(a, R.id.tv_name));
        assertEquals("被关注：1", text(a, R.id.tv_count));
        assertEquals("教   龄：", text(a, R.id.tv3));
        assertEquals("3～5年", text(a, R.id.tv_now_zhuanye));
        // On one's own page the phone button is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.tv_phone).getVisibility());

        // Here tv_guanzhu serves as the edit button and starts the form with type edit.
        a.findViewById(R.id.tv_guanzhu).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals("edit", edit.getStringExtra("type"));
        TeacherPublishActivity form = TutorUser.open(TeacherPublishActivity.class, edit);
        // The form is filled from the stored profile; its first course row reads 初一数学.
        assertEquals("初一数学", ((TextView) ((LinearLayout) form.findViewById(R.id.ll_courses)).getChildAt(0)
                .findViewById(R.id.tv_course)).getText().toString());
        ((EditText) form.findViewById(R.id.et_name)).setText("王明");
        form.findViewById(R.id.tv_submit).performClick();
        TestSupport.waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
        // Reopening through the tab shows the new name, so the submit stored it.
        assertEquals("王明", text(fromMeTab(TeacherMeInfoDetailsActivity.class), R.id.tv_name));
    }

    @Test
    public void parentSeesTheRequestWithItsRows() {
        new TutorUser("13800000054").signIn("parents").parent("张妈妈", 116.40, 39.91, "小三", "英语");
        ParMeDetailsActivity a = fromMeTab(ParMeDetailsActivity.class);
        assertEquals("张妈妈", text(a, R.id.tv_name));
        assertEquals("+编辑", text(a, R.id.tv_guanzhu));
        View row = ((LinearLayout) a.findViewById(R.id.ll_course)).getChildAt(0);
        // The parent's course row shows its price with a ¥ prefix in tv6.
        assertEquals("¥80", ((TextView) row.findViewById(R.id.tv6)).getText().toString());
        a.findViewById(R.id.tv_guanzhu).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(ParentPublishActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("edit", edit.getStringExtra("type"));
    }
}

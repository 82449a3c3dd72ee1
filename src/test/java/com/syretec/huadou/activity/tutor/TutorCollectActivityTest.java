/*
 * Opens the follow list from the 我的 tab of FamilyTutorActivity and checks that it is reloaded on
 * every pause and resume. Follows and course changes are made directly on the server between
 * resumes, so every change seen on screen comes from a reload. A tapped row opens
 * CourseParentsDetailsActivity for the followed teacher's sub-user.
 */
package com.syretec.huadou.activity.tutor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;
import com.syretec.huadou.fragment.tutor.TutorMeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** My follow list from the 我的 tab: empty, then reloaded with whom I followed meanwhile. */
@RunWith(RobolectricTestRunner.class)
public class TutorCollectActivityTest {

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    @Test
    public void followListIsReloadedOnEachReturn() throws Exception {
        TutorUser teacher = new TutorUser("13800000041").signIn("teacher").teacher("王老师", "男", 116.41, 39.92, "初一", "数学");
        // Signing in saves the session each time, so the app ends up signed in as this parent, the
        // one who follows.
        TutorUser parent = new TutorUser("13800000042").signIn("parents");
        TutorMeFragment me = TutorUser.tab(TutorUser.enter(), TutorMeFragment.class);
        me.getView().findViewById(R.id.ll_me_collect).performClick();
        // The tab only starts the activity; the test builds it from the captured intent.
        Intent intent = shadowOf(me.getActivity()).getNextStartedActivity();

        ActivityController<TutorCollectActivity> c = Robolectric.buildActivity(TutorCollectActivity.class, intent).setup();
        final TutorCollectActivity a = c.get();
        // The list is loaded only when the loading overlay is gone.
        TestSupport.waitFor(() -> a.findViewById(R.id.fl_loading).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_no_data).getVisibility());
        assertEquals("您还没有关注老师，快去关注吧！", ((TextView) a.findViewById(R.id.tv_detail)).getText().toString());

        parent.follow("parents", teacher);
        // Pausing and resuming makes the screen fetch the list again, now with the new follow.
        c.pause().resume();
        final RecyclerView rows = (RecyclerView) a.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> rows.getAdapter() != null && rows.getChildCount() == 1);
        assertEquals(View.GONE, a.findViewById(R.id.ll_no_data).getVisibility());
        View row = rows.getChildAt(0);
        assertEquals("王老师", ((TextView) row.findViewById(R.id.tv_course_name)).getText().toString());
        // tv_name joins the course's grade and subject: 初一 and 数学 give 初一数学.
        assertEquals("初一数学", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        row.findViewById(R.id.ll_all).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(CourseParentsDetailsActivity.class.getName(), open.getComponent().getClassName());
        // The ID extra is the teacher's sub-user ID, not the account ID.
        assertEquals(teacher.sub.userID, open.getStringExtra("ID"));

        // A followed profile that holds no course shows none.
        teacher.noCourses(true);
        c.pause().resume();
        // Waiting for a different row view makes sure the text is read from the reloaded row, not
        // the old one.
        TestSupport.waitFor(() -> rows.getChildCount() == 1 && rows.getChildAt(0) != row);
        assertEquals("", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }
}

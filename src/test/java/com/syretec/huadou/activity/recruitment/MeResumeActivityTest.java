/*
 * Tests MeResumeActivity, the seeker's own resume. setUp signs in with the "interview" identity
 * and waits until the list shows its eight rows. edit() taps the edit button, starts the edit
 * screen from the captured intent, fills rows with RecruitUser.fillForm and saves. On success it
 * hands RESULT_OK back so the resume reloads, and shownAfterReload polls for a row's new text. A
 * failed load or a refused token must leave the edit button inert.
 */
package com.syretec.huadou.activity.recruitment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;
import com.syretec.huadou.util.RecruitSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/** My resume: the empty form, edited (text rows, option sheets, the date picker), saved and shown again. */
@RunWith(RobolectricTestRunner.class)
public class MeResumeActivityTest {
    private MeResumeActivity me;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        new RecruitUser("13800000002").signIn("interview");
        me = Robolectric.buildActivity(MeResumeActivity.class).setup().get();
        // The resume shows eight rows, so the page is ready only once all of them are built.
        TestSupport.waitFor(() -> rows(me).getChildCount() == 8);
    }

    private static LinearLayout rows(Activity a) {
        // The edit screen uses the same container id, so rows() and fillForm work on either
        // screen.
        return (LinearLayout) a.findViewById(R.id.ll_upload_contaion);
    }

    /** 编辑 on my resume, the edit screen it opens, the rows changed there, then the save. */
    private EditMyResumeActivity edit(String... values) {
        // tv_send_position is the edit button on the resume page and the save button on the edit
        // screen below.
        me.findViewById(R.id.tv_send_position).performClick();
        ShadowActivity.IntentForResult started = shadowOf(me).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        EditMyResumeActivity edit = Robolectric.buildActivity(EditMyResumeActivity.class, started.intent).setup().get();
        // Values fill rows from the first onward; rows past the given values keep what was loaded.
        RecruitUser.fillForm(edit, values);
        edit.findViewById(R.id.tv_send_position).performClick();
        // A successful save finishes the screen, while a refused one stays open and hides its
        // loading view; waiting for either covers both outcomes.
        TestSupport.waitFor(() -> edit.isFinishing() || edit.findViewById(R.id.fl_loading).getVisibility() == View.GONE);
        if (edit.isFinishing()) {
            assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
            // Passing the result back is what makes the resume page reload.
            shadowOf(me).receiveResult(started.intent, Activity.RESULT_OK, null);
        }
        // Returned so callers can check a screen that stayed open.
        return edit;
    }

    private void shownAfterReload(final int row, final String text) {
        // The count is checked first because the rows are rebuilt during a reload.
        TestSupport.waitFor(() -> rows(me).getChildCount() == 8
                && ((TextView) rows(me).getChildAt(row).findViewById(R.id.tv_contents)).getText().toString().equals(text));
    }

    @Test
    public void theEmptyFormIsFilledSavedAndShown() {
        // With no saved resume, ll_container stays hidden and every row's content is empty.
        assertEquals(View.GONE, me.findViewById(R.id.ll_container).getVisibility());
        assertEquals("姓名", ((TextView) rows(me).getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("", ((TextView) rows(me).getChildAt(0).findViewById(R.id.tv_contents)).getText().toString());

        // Eight values in row order; the date one goes through the picker, and the others are
        // typed or picked from an option sheet.
        edit("李华", "1998-05-06", "河北", "本科", "1-3年", "保育员", "4000", "喜欢孩子");
        shownAfterReload(0, "李华");
        shownAfterReload(1, "1998-05-06");
        shownAfterReload(3, "本科");
        shownAfterReload(7, "喜欢孩子");
    }

    @Test
    public void aSavedResumeIsUpdatedInPlaceAndABlankRowIsNotSent() {
        edit("李华", "1998-05-06", "河北", "本科", "1-3年", "保育员", "4000", "喜欢孩子");
        shownAfterReload(0, "李华");

        // The edit screen starts from the saved rows, so only the changed ones are touched.
        edit("李小华", "1998-05-06", "河北", "硕士");
        shownAfterReload(0, "李小华");
        shownAfterReload(3, "硕士");
        shownAfterReload(6, "4000");

        // A blank first row is not sent, so the screen stays open and the row is still empty.
        EditMyResumeActivity blank = edit("");
        assertFalse(blank.isFinishing());
        assertEquals("", ((EditText) rows(blank).getChildAt(0).findViewById(R.id.et_input)).getText().toString());
    }

    @Test
    public void editDoesNothingWithoutALoadedResume() {
        // With StandInServer.down the load fails, and the edit button must then start nothing.
        StandInServer.down = true;
        MeResumeActivity failed = Robolectric.buildActivity(MeResumeActivity.class).setup().get();
        TestSupport.waitFor(() -> failed.findViewById(R.id.fl_loading).getVisibility() == View.GONE);
        failed.findViewById(R.id.tv_send_position).performClick();
        assertNull(shadowOf(failed).getNextStartedActivity());

        StandInServer.down = false;
        // An unknown sub token makes the server refuse the load, with the same result.
        RecruitSession.setToken("stale");
        MeResumeActivity refused = Robolectric.buildActivity(MeResumeActivity.class).setup().get();
        TestSupport.waitFor(() -> refused.findViewById(R.id.fl_loading).getVisibility() == View.GONE);
        refused.findViewById(R.id.tv_send_position).performClick();
        assertNull(shadowOf(refused).getNextStartedActivity());
    }
}

/*
 * Robolectric test of UploadPositionActivity with an employer signed in. After loading, the form
 * holds six rows built from a template the server sends. A send with blank fields gives a toast.
 * The form is then filled, and an address is picked through GetLocationActivity. Sending again
 * closes the screen. The new job is then read back from the employer's own list through
 * RecruitmentCommentActivityTest's helpers.
 */
package com.syretec.huadou.activity.recruitment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;
import com.syretec.huadou.activity.GetLocationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Publishing a job: the form from the server's template, the picked address, blank fields, then 发布. */
@RunWith(RobolectricTestRunner.class)
public class UploadPositionActivityTest {

    @Before
    public void setUp() {
        TestSupport.freshApp();
        // The screen sends as the signed-in employer, and the list checked at the end is fetched
        // for that same employer.
        new RecruitUser("13800000001").signIn("employ");
    }

    @Test
    public void theTemplateFormIsFilledPlacedAndPublished() {
        final UploadPositionActivity a = Robolectric.buildActivity(UploadPositionActivity.class).setup().get();
        // The form rows exist only once the template has loaded, which is when the loading overlay
        // is GONE.
        TestSupport.waitFor(() -> a.findViewById(R.id.fl_loading).getVisibility() == View.GONE);
        LinearLayout rows = (LinearLayout) a.findViewById(R.id.ll_upload_contaion);
        // The template gives six rows, each with a tv_title label; the first one is the job name.
        assertEquals(6, rows.getChildCount());
        assertEquals("职位名称", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

        // Sending before anything is filled only shows a toast; the activity stays open.
        a.findViewById(R.id.tv_send_position).performClick();
        assertEquals("请将信息填写完整~", ShadowToast.getTextOfLatestToast());

        // fillForm types the six answers into the template rows; the address is chosen separately
        // below.
        RecruitUser.fillForm(a, "保育员", "3000-5000", "阳光幼儿园", "东城", "大专", "2027-03-01");
        a.findViewById(R.id.tv_select).performClick();
        // tv_select starts GetLocationActivity for a result; the test then hands back lat, lng and
        // des extras as the picker would.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(GetLocationActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putExtra("lat", 39.93).putExtra("lng", 116.42).putExtra("des", "东城区某街道"));
        // Only the des text becomes visible; the coordinates are kept for the upload, and the
        // screen is still open.
        assertEquals("东城区某街道", ((TextView) a.findViewById(R.id.tv_address)).getText().toString());
        assertFalse(a.isFinishing());

        a.findViewById(R.id.tv_send_position).performClick();
        // The activity finishes only after the server accepts the upload, and the success toast is
        // shown at that point.
        TestSupport.waitFor(a::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

        // The published job is on the employer's own list, with its answers.
        RecruitmentCommentActivity mine = RecruitmentCommentActivityTest.open("employPosition");
        View row = RecruitmentCommentActivityTest.list(mine).getChildAt(0);
        assertEquals("保育员", RecruitmentCommentActivityTest.text(row, R.id.tv_job_name));
        assertEquals("3000-5000", RecruitmentCommentActivityTest.text(row, R.id.tv_job_pay));
        // tv_job_time is checked only for the yyyy-MM-dd shape, not for a particular date.
        assertTrue(RecruitmentCommentActivityTest.text(row, R.id.tv_job_time).matches("\\d{4}-\\d{2}-\\d{2}"));
    }
}

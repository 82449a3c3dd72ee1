/*
 * Robolectric tests for the "my" tab, RecruitmentMeFragment. menuAs signs in with an identity,
 * builds FamilyRecruitmentActivity, waits for the fragment, then clicks every grid cell in order.
 * For each click it records the started activity's simple name plus any "type" extra. The test
 * compares the employer and seeker menus, then opens one list screen directly to check its empty
 * state.
 */
package com.syretec.huadou.fragment.recruitment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;
import com.syretec.huadou.activity.recruitment.FamilyRecruitmentActivity;
import com.syretec.huadou.activity.recruitment.MeResumeActivity;
import com.syretec.huadou.activity.recruitment.RecruitChooseIdentityActivity;
import com.syretec.huadou.activity.recruitment.RecruitUser;
import com.syretec.huadou.activity.recruitment.RecruitmentCommentActivity;
import com.syretec.huadou.activity.recruitment.UploadPositionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The "my" tab by identity, and the screens and lists its cells open. */
@RunWith(RobolectricTestRunner.class)
public class RecruitmentMeFragmentTest {
    /**
     * Replaced on every menuAs call; each call builds a new activity.
     */
    private FamilyRecruitmentActivity host;

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    /** Taps each menu cell in turn; returns what each opened (class simple name, plus its "type"). */
    private String[] menuAs(String identity) {
        new RecruitUser("13800000002").signIn(identity);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyRecruitmentActivity.class)
                .putExtra("isRecruitmentOK", true);
        host = Robolectric.buildActivity(FamilyRecruitmentActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> RecruitUser.fragment(host, RecruitmentMeFragment.class) != null);
        GridView grid = (GridView) RecruitUser.fragment(host, RecruitmentMeFragment.class).getView().findViewById(R.id.nearKinder_gridview);
        // The array is sized from the adapter, so a seeker result of length 4 means the grid has
        // exactly four cells.
        String[] opened = new String[grid.getAdapter().getCount()];
        for (int i = 0; i < opened.length; i++) {
            // A null view is passed, so a cell's click depends only on its position and id, both
            // i.
            grid.performItemClick(null, i, i);
            // getNextStartedActivity consumes the intent, so each click's intent is read once. A
            // cell that started nothing would leave next null and throw below.
            Intent next = shadowOf(host).getNextStartedActivity();
            // The regex keeps the text after the last dot, for example
            // ".recruitment.MeResumeActivity" becomes "MeResumeActivity", and " sendRecord" is
            // appended when a type is present.
            opened[i] = next.getComponent().getShortClassName().replaceAll(".*\\.", "")
                    + (next.hasExtra("type") ? " " + next.getStringExtra("type") : "");
        }
        return opened;
    }

    @Test
    public void eachIdentityHasItsMenuAndAListOpensWithItsEmptyText() {
        String[] employer = menuAs("employ");
        assertEquals(UploadPositionActivity.class.getSimpleName(), employer[0]);
        assertEquals("RecruitmentCommentActivity employPosition", employer[1]);
        assertEquals("RecruitmentCommentActivity employInterview", employer[2]);
        assertEquals("RecruitmentCommentActivity employCollect", employer[3]);
        assertEquals(RecruitChooseIdentityActivity.class.getSimpleName(), employer[4]);

        // The second call signs the same user in as a seeker and builds a new activity.
        String[] seeker = menuAs("interview");
        assertEquals(4, seeker.length);
        assertEquals(MeResumeActivity.class.getSimpleName(), seeker[0]);
        assertEquals("RecruitmentCommentActivity sendRecord", seeker[1]);
        assertEquals("RecruitmentCommentActivity interviewCollect", seeker[2]);
        assertEquals(RecruitChooseIdentityActivity.class.getSimpleName(), seeker[3]);

        final RecruitmentCommentActivity list = Robolectric.buildActivity(RecruitmentCommentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecruitmentCommentActivity.class).putExtra("type", "sendRecord")).setup().get();
        // The sendRecord list with nothing sent shows its no_data view once its load completes.
        TestSupport.waitFor(() -> list.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertEquals("您还没有投递过哦～", ((TextView) list.findViewById(R.id.tv_intro)).getText().toString());
    }
}

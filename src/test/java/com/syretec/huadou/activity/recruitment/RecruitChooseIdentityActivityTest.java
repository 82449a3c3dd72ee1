/*
 * Tests RecruitChooseIdentityActivity and the FamilyRecruitmentActivity it opens. setUp signs in
 * with an empty identity and marks recruit as the account's last sub login. enter builds the
 * section and waits until the pager has an adapter or a toast appeared, so both a good and a
 * failed login return. The first test picks an identity and checks the section login, the two tabs
 * and the 20-leaves reward dialog. The second checks that a claimed reward is not asked for and
 * that a stale main token builds no tabs.
 */
package com.syretec.huadou.activity.recruitment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;
import com.syretec.huadou.util.RecruitSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.State;

/** Choosing an identity and entering the section: the sub login, the two tabs and the leaves reward. */
@RunWith(RobolectricTestRunner.class)
public class RecruitChooseIdentityActivityTest {
    private RecruitUser user;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        // The empty type means no identity has been chosen yet.
        user = new RecruitUser("13800000003").signIn("");
        // The app sends zsbLogin and postLeaves (with a blank leavesType) at once; the stand-in tells
        // the blank type apart by the account's last sub login, so that login is taken as done.
        user.account.lastSubService = State.SUB_RECRUIT;
    }

    private static FamilyRecruitmentActivity enter(Intent intent) {
        final FamilyRecruitmentActivity f = Robolectric.buildActivity(FamilyRecruitmentActivity.class, intent).setup().get();
        // A failed login sets no adapter but shows a toast, which also ends the wait.
        TestSupport.waitFor(() -> ((ViewPager) f.findViewById(R.id.viewpager)).getAdapter() != null
                || ShadowToast.getTextOfLatestToast() != null);
        return f;
    }

    @Test
    public void choosingTheEmployerEntersTheSectionAndShowsTheReward() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), RecruitChooseIdentityActivity.class)
                .putExtra("isRecruitmentOK", false);
        RecruitChooseIdentityActivity a = Robolectric.buildActivity(RecruitChooseIdentityActivity.class, start).setup().get();
        a.findViewById(R.id.tv_ok).performClick();
        // Confirming with nothing picked only shows a toast and keeps the screen open.
        assertEquals("请选择身份", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        a.findViewById(R.id.iv_mom).performClick();
        // The last pick wins, so teacher replaces mom.
        a.findViewById(R.id.iv_teacher).performClick();
        a.findViewById(R.id.tv_ok).performClick();
        assertTrue(a.isFinishing());
        // The teacher choice is stored as "employ".
        assertEquals("employ", RecruitSession.getType());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FamilyRecruitmentActivity.class.getName(), next.getComponent().getClassName());
        // The isRecruitmentOK flag from the starting intent is passed on unchanged.
        assertFalse(next.getBooleanExtra("isRecruitmentOK", true));

        // Clears the 请选择身份 toast, which would otherwise end enter's wait before the tabs exist.
        ShadowToast.reset();
        FamilyRecruitmentActivity f = enter(next);
        // The section login stored the recruit sub user's id in the session and the chosen role on
        // the server.
        assertEquals(user.sub.userID, RecruitSession.getUserId());
        assertEquals("employ", user.sub.role);
        assertEquals(2, ((ViewPager) f.findViewById(R.id.viewpager)).getAdapter().getCount());
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog reward = ShadowDialog.getLatestDialog();
        assertEquals("20粉笔头奖励领取成功", ((TextView) reward.findViewById(R.id.tv_leaves_count)).getText().toString());
        reward.findViewById(R.id.iv_cancel).performClick();
        assertFalse(reward.isShowing());
        // Closing the dialog leaves task "007" done and 20 leaves credited to the main account.
        assertTrue(user.account.doneTasks.contains("007"));
        assertEquals(20, user.account.leaves);
    }

    @Test
    public void aClaimedRewardIsNotAskedForAndAFailedLoginBuildsNoTabs() {
        Intent claimed = new Intent(RuntimeEnvironment.getApplication(), FamilyRecruitmentActivity.class)
                .putExtra("isRecruitmentOK", true);
        RecruitSession.setType("interview");
        enter(claimed);
        // With the flag set to true no dialog appears and the leaves stay at 0.
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(0, user.account.leaves);

        StandInServer.state().issueToken(user.account); // the app's main token is now an old one
        FamilyRecruitmentActivity f = enter(claimed);
        // The server's refusal text is shown as the toast and the pager gets no adapter.
        assertEquals("tokenOutDate", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ((ViewPager) f.findViewById(R.id.viewpager)).getAdapter());
    }
}

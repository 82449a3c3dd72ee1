/*
 * Covers entering the tutor section: choosing an identity, the first entry that fills the tutor
 * session and shows the reward dialog, and the entries on the 我的 tab. The first test runs the
 * chooser, then starts FamilyTutorActivity with the intent the chooser fired and waits for the
 * dialog and the two tabs before checking the session id, the token and the leaves balance.
 * Entering again must show no dialog and leave the balance at 20. The second test shows that the
 * profile entry picks its activity from the current tutor type at tap time.
 */
package com.syretec.huadou.activity.tutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;
import com.syretec.huadou.fragment.tutor.TutorMeFragment;
import com.syretec.huadou.util.TutorSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import standin.State;

/** Entering the section: the identity, xqbLogin, the two tabs, the reward dialog; the 我的 tab's entries. */
@RunWith(RobolectricTestRunner.class)
public class FamilyTutorActivityTest {
    private TutorUser user;

    @Before
    public void setUp() {
        TestSupport.freshApp();
        // Signs in with an empty type, so no identity is set until the chooser runs.
        user = new TutorUser("13800000001").signIn("");
    }

    @Test
    public void choosingParentEntersWithTabsAndTheRewardOnce() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), TutorChooseIdentityActivity.class).putExtra("isTurorOK", false);
        TutorChooseIdentityActivity chooser = TutorUser.open(TutorChooseIdentityActivity.class, start);
        chooser.findViewById(R.id.iv_mom).performClick();
        chooser.findViewById(R.id.tv_ok).performClick();
        assertEquals("parents", TutorSession.getTutorType());
        Intent next = shadowOf(chooser).getNextStartedActivity();
        // The default of true makes this fail if the extra is missing, so the chooser must pass
        // false explicitly.
        assertFalse(next.getBooleanExtra("isTurorOK", true));

        // Clears the tutor user id so the checks below show that FamilyTutorActivity filled it in.
        TutorSession.setTutorUserId("");
        // The blank leavesType is told apart by the last sub-service login, and the screen sends
        // postLeaves alongside xqbLogin, so the server is given that login up front.
        user.account.lastSubService = State.SUB_TOY_TUTOR;
        final FamilyTutorActivity a = TutorUser.open(FamilyTutorActivity.class, next);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TestSupport.waitFor(() -> ((ViewGroup) a.findViewById(R.id.tabview)).getChildCount() == 2);
        assertEquals(user.sub.userID, TutorSession.getTutorUserId());
        TestSupport.assertNotLogged(TutorSession.getTutorToken());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog text must start with 20 and end with 奖励领取成功, matching the 20 leaves asserted
        // next.
        assertTrue(((TextView) dialog.findViewById(R.id.tv_leaves_count)).getText().toString().matches("20.+奖励领取成功"));
        assertEquals(20, StandInServer.leaves(user.account.userID));

        // Once claimed, the task list passes isTurorOK and no reward is asked for.
        ShadowDialog.reset();
        TutorUser.enter();
        assertNull(ShadowDialog.getLatestDialog());
        // The balance still at 20 shows the second entry claimed nothing.
        assertEquals(20, StandInServer.leaves(user.account.userID));
    }

    @Test
    public void meTabOpensMyProfileByTypeAndMyFollows() {
        user.signIn("teacher").teacher("王老师", "男", 116.41, 39.92, "初一", "数学");
        FamilyTutorActivity a = TutorUser.enter();
        TutorMeFragment me = TutorUser.tab(a, TutorMeFragment.class);
        final TextView name = (TextView) me.getView().findViewById(R.id.tv_name);
        TestSupport.waitFor(() -> "王老师".equals(name.getText().toString()));
        me.getView().findViewById(R.id.ll_me_info).performClick();
        assertEquals(TeacherMeInfoDetailsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        me.getView().findViewById(R.id.ll_me_collect).performClick();
        assertEquals(TutorCollectActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // Only the session type changes, on the same fragment, and the target becomes
        // ParMeDetailsActivity, so the type is read when the entry is tapped.
        TutorSession.setTutorType("parents");
        me.getView().findViewById(R.id.ll_me_info).performClick();
        assertEquals(ParMeDetailsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}

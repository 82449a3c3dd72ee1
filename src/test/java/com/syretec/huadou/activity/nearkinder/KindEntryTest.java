/*
 * Tests for choosing an identity and entering the nearby-kindergarten section. The chooser
 * requires a choice and then hands the userType to KindFamilyLocationActivity. That activity logs
 * into the section, stores the user id, token and type in NearKinderSession, and shows a one-time
 * 20-leaf reward dialog. The home screen has two pager tabs and a 我的 grid whose size depends on
 * the identity. 切换账号 reopens the chooser, and choosing again replaces the section without a second
 * reward. A rejected login leaves the pager empty, hides the loading view and pays nothing.
 */
package com.syretec.huadou.activity.nearkinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;
import com.syretec.huadou.util.NearKinderSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.State;

/** Job 1: choosing the identity, entering the section (zsbLogin, tabs) and the leaves reward. */
@RunWith(RobolectricTestRunner.class)
public class KindEntryTest {

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    @Test
    public void choosingMomEntersTheSectionAndPaysTheRewardOnce() {
        State.SubUser u = Kinder.signIn("13800000001", "");
        // Clearing the session type means the section has no identity yet.
        NearKinderSession.setType("");
        KindChooseIdentityActivity choose = Kinder.start(KindChooseIdentityActivity.class,
                new Intent().putExtra("isKindOK", false));
        choose.findViewById(R.id.tv_ok).performClick();
        // Confirming before any identity is tapped only shows a toast and keeps the chooser open.
        assertEquals("请选择身份", ShadowToast.getTextOfLatestToast());
        choose.findViewById(R.id.iv_mom).performClick();
        choose.findViewById(R.id.tv_ok).performClick();
        assertTrue(choose.isFinishing());

        KindFamilyLocationActivity home = Kinder.follow(choose, KindFamilyLocationActivity.class);
        assertEquals("mom", home.getIntent().getStringExtra("userType"));
        // The reward dialog appearing shows the section login has finished, so the session can be
        // checked afterwards.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(u.userID, NearKinderSession.getUserId());
        // TestSupport.assertNotLogged is given the section token that was just stored.
        TestSupport.assertNotLogged(NearKinderSession.getToken());
        assertEquals("mom", NearKinderSession.getType());
        AlertDialog reward = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("20叶子附近幼儿园奖励领取成功",
                ((TextView) reward.findViewById(R.id.tv_leaves_count)).getText().toString());
        assertEquals(20, StandInServer.leaves("13800000001"));

        ViewPager pager = (ViewPager) home.findViewById(R.id.vp_near_location);
        assertEquals(2, pager.getAdapter().getCount());
        home.findViewById(R.id.rl_my).performClick();
        // Tapping rl_my switches to page 1 and flips which tab icon is enabled, as asserted.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(home.findViewById(R.id.iv_my).isEnabled());
        assertFalse(home.findViewById(R.id.iv_main).isEnabled());
        GridView grid = (GridView) home.findViewById(R.id.nearKinder_gridview);
        // A mom's grid has five cells. Cell 4 is 切换账号.
        assertEquals(5, grid.getAdapter().getCount());

        // 切换账号 reopens the chooser; choosing master replaces the section and logs in again.
        grid.performItemClick(null, 4, 4);
        KindChooseIdentityActivity again = Kinder.follow(home, KindChooseIdentityActivity.class);
        // The reopened chooser is marked isKindOK true, unlike the first entry.
        assertTrue(again.getIntent().getBooleanExtra("isKindOK", false));
        // iv_teacher maps to the "master" type.
        again.findViewById(R.id.iv_teacher).performClick();
        again.findViewById(R.id.tv_ok).performClick();
        assertTrue(home.isFinishing());
        // Clearing the recorded dialogs lets the null check below prove that no new reward dialog
        // appeared.
        ShadowAlertDialog.reset();
        KindFamilyLocationActivity master = Kinder.follow(again, KindFamilyLocationActivity.class);
        TestSupport.waitFor(() -> "master".equals(NearKinderSession.getType()));
        GridView masterGrid = (GridView) master.findViewById(R.id.nearKinder_gridview);
        TestSupport.waitFor(() -> masterGrid.getAdapter() != null);
        // A master's grid has three cells.
        assertEquals(3, masterGrid.getAdapter().getCount());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(u.userID, NearKinderSession.getUserId());
        // The leaves stay at 20, so switching identity does not pay the reward again.
        assertEquals(20, StandInServer.leaves("13800000001"));
    }

    @Test
    public void aRejectedLoginLeavesTheScreenEmpty() {
        Kinder.signIn("13800000002", "mom");
        // Replaces the saved user with one whose login the section rejects.
        com.syretec.huadou.util.UserSession.saveUser("nobody", "bad", "", "13800000002", "x");
        KindFamilyLocationActivity home = Kinder.start(KindFamilyLocationActivity.class,
                new Intent().putExtra("userType", "mom").putExtra("isKindOK", false));
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("tokenOutDate", ShadowToast.getTextOfLatestToast());
        // After the rejection the pager never gets an adapter and the loading overlay is hidden.
        assertNull(((ViewPager) home.findViewById(R.id.vp_near_location)).getAdapter());
        assertEquals(android.view.View.GONE, home.findViewById(R.id.fl_loading).getVisibility());
        assertEquals(0, StandInServer.leaves("13800000002"));
    }
}

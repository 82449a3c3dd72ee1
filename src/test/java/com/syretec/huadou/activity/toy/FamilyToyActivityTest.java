/*
 * Robolectric tests of entering FamilyToyActivity. A main account is saved in UserSession, the
 * permissions are granted or denied, and the activity is started through Toy.start with an
 * "isToyOK" extra. With isToyOK false, entering shows a reward dialog, credits 20 leaves on the
 * server and stores the tutor sub-user's id in ToySession. A later entry with isToyOK true pays
 * nothing. A login the server rejects leaves the pager without an adapter. A denied storage
 * permission still ends with all three tabs built.
 */
package com.syretec.huadou.activity.toy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;
import com.syretec.huadou.util.ToySession;
import com.syretec.huadou.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import standin.State;

/** Job 1: entering the section (xqbLogin, the permissions, the three tabs) and the leaves reward. */
@RunWith(RobolectricTestRunner.class)
public class FamilyToyActivityTest {

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    /**
     * Granting both permissions up front lets the activity go on without asking; the second test
     * then denies storage to force a request.
     */
    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void enteringLogsInBuildsTheThreeTabsAndPaysTheRewardOnce() {
        // seedAccount creates the account on the server side, and its credentials are saved as the
        // main login the activity logs in with.
        State.Account a = StandInServer.seedAccount("13800000101", "用户0101", "pass1234");
        UserSession.saveUser(a.userID, a.token, a.inviteCode, a.telephone, a.name);
        grant();
        // isToyOK false means the reward has not been claimed yet, so this entry claims it.
        FamilyToyActivity home = Toy.start(FamilyToyActivity.class, new Intent().putExtra("isToyOK", false));
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        // The checks need both the pager adapter and the reward dialog, so the wait lasts until
        // both exist.
        TestSupport.waitFor(() -> pager.getAdapter() != null && ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog reward = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("20淘玩具奖励领取成功", ((TextView) reward.findViewById(R.id.tv_leaves_count)).getText().toString());
        // The server's leaves balance for this phone is exactly the 20 the dialog reports.
        assertEquals(20, StandInServer.leaves("13800000101"));
        // After the login, ToySession holds the id of the tutor sub-user; the test also requires
        // that the toy token was never written to the log.
        assertEquals(StandInServer.subUser("13800000101", State.SUB_TOY_TUTOR).userID, ToySession.getToyUserId());
        TestSupport.assertNotLogged(ToySession.getToyToken());

        ViewGroup tabs = (ViewGroup) home.findViewById(R.id.tabview);
        assertEquals(3, tabs.getChildCount());
        assertEquals(3, pager.getAdapter().getCount());
        // Clicking the third tab selects pager page 2.
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        // The label checked is the second child of the first child group of tab 2, and for this
        // tab it is empty.
        assertEquals("", ((TextView) ((ViewGroup) ((ViewGroup) tabs.getChildAt(2)).getChildAt(0)).getChildAt(1)).getText());

        // The task list passes isToyOK once the reward is paid: no second claim.
        ShadowAlertDialog.reset();
        FamilyToyActivity again = Toy.start(FamilyToyActivity.class, new Intent().putExtra("isToyOK", true));
        TestSupport.waitFor(() -> ((ViewPager) again.findViewById(R.id.viewpager)).getAdapter() != null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(20, StandInServer.leaves("13800000101"));
    }

    @Test
    public void aRejectedLoginLeavesNoTabsAndDeniedPermissionsStillBuildThem() {
        // An id and token the server does not know, so the login is rejected.
        UserSession.saveUser("nobody", "bad", "", "13800000102", "x");
        grant();
        FamilyToyActivity rejected = Toy.start(FamilyToyActivity.class, new Intent().putExtra("isToyOK", true));
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast shows the server's rejection text, and no tabs are built because the adapter
        // stays null.
        assertEquals("tokenOutDate", ShadowToast.getTextOfLatestToast());
        assertNull(((ViewPager) rejected.findViewById(R.id.viewpager)).getAdapter());

        // Storage is denied after the earlier grant, so the next entry has to request it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Toy.signIn("13800000103");
        FamilyToyActivity denied = Toy.start(FamilyToyActivity.class, new Intent().putExtra("isToyOK", true));
        TestSupport.waitFor(() -> shadowOf(denied).getLastRequestedPermission() != null);
        // The user denies it in the system dialog.
        ShadowActivity.PermissionsRequest asked = shadowOf(denied).getLastRequestedPermission();
        // The system dialog is not shown here, so the denial is delivered by calling the callback
        // directly with the code and permissions of the recorded request.
        denied.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        TestSupport.waitFor(() -> ((ViewPager) denied.findViewById(R.id.viewpager)).getAdapter() != null);
        assertEquals(3, ((ViewGroup) denied.findViewById(R.id.tabview)).getChildCount());
    }
}

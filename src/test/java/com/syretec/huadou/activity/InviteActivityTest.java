/*
 * Drives InviteActivity under Robolectric against StandInServer. setUp seeds one account, and open
 * writes a session into UserSession before it builds the screen. An empty cached code makes the
 * screen fetch the code, which then fills both the view and the session. A token the server
 * refuses leaves the cache empty and shows an error toast. Sharing first asks for storage
 * permission and writes a PNG screenshot only after the permission result arrives.
 */
package com.syretec.huadou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;
import com.syretec.huadou.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

import standin.State;
import standin.StandInServer;

/** The invite code from the cache or the server, and the shared screenshot. */
@RunWith(RobolectricTestRunner.class)
public class InviteActivityTest {
    private State.Account account;

    @Before
    public void setUp() {
        // Resets app state first, so a session or toast left by an earlier test cannot leak into
        // this one.
        TestSupport.freshApp();
        account = StandInServer.seedAccount("13800000001", "小华", "abc123");
    }

    /**
     * The session must be saved before the activity is built, because the screen reads the token
     * and cached code while it is set up; an empty cachedCode is the case that makes it ask the
     * server.
     */
    private InviteActivity open(String token, String cachedCode) {
        UserSession.saveUser(account.userID, token, cachedCode, account.telephone, account.name);
        return Robolectric.buildActivity(InviteActivity.class).setup().get();
    }

    @Test
    public void codeIsFetchedOnceThenShownFromTheCache() {
        final InviteActivity activity = open(account.token, "");
        final TextView code = activity.findViewById(R.id.tv_invite_code);
        // The fetch finishes asynchronously, so the test polls until the view has text instead of
        // asserting at once.
        TestSupport.waitFor(() -> code.getText().length() > 0);
        assertEquals(account.inviteCode, code.getText().toString());
        assertEquals(account.inviteCode, UserSession.getInviteCode());

        // A cached code is shown even when the session no longer works.
        TextView again = open("stale", "CACHED").findViewById(R.id.tv_invite_code);
        assertEquals("CACHED", again.getText().toString());
    }

    @Test
    public void aRefusedRequestSaysTheDataIsWrong() {
        // An unaccepted token with an empty cache: the test waits for the error toast, then checks
        // that nothing was cached.
        open("stale", "");
        TestSupport.waitFor(() -> "数据异常".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", UserSession.getInviteCode());
    }

    @Test
    public void shareAsksForStorageThenWritesTheScreenshot() throws Exception {
        InviteActivity activity = open(account.token, "CACHED");
        File shot = new File(Environment.getExternalStorageDirectory(), "screenshot.png");
        // Removes a screenshot from an earlier run, so the later length check can only pass on a
        // newly written file.
        shot.delete();

        activity.findViewById(R.id.iv_share).performClick();
        // Runs the work posted by the click, so the permission request is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // No toast yet, which shows capture has not started before the permission result.
        assertNull(ShadowToast.getTextOfLatestToast());

        // The user allows it in the system dialog.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, which is PackageManager.PERMISSION_GRANTED, so every
        // requested permission reads as granted.
        int[] granted = new int[asked.requestedPermissions.length];
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        assertEquals("正在截屏中。。。", ShadowToast.getTextOfLatestToast());
        // The screenshot is written asynchronously, so the test waits until the file has content.
        TestSupport.waitFor(() -> shot.length() > 0);
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(shot)) {
            assertEquals(4, in.read(head));
        }
        // A PNG file begins with one non-ASCII byte followed by the ASCII letters PNG, so bytes 1
        // to 3 are compared.
        assertEquals("PNG", new String(head, 1, 3, StandardCharsets.US_ASCII));
    }
}

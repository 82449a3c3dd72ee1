/*
 * Covers what the login screens persist: a JSON login reply parsed into RegistBean, stored through
 * UserSession, then cleared. It also checks that ToastUtil accepts styled text and that
 * NearKinderSession shares storage with Prefs. Prefs are wiped before each test, so every test
 * starts logged out.
 */
package com.syretec.huadou.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.SpannableString;

import com.syretec.huadou.bean.RegistBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A login reply read the way the login screens read it, kept in the session, then logged out. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Before
    public void clearPrefs() {
        // commit, not apply, so the wipe is finished before the test reads anything.
        Prefs.getPrefs().edit().clear().commit();
    }

    @Test
    public void loginReplyIsSavedAndLogoutClearsItWithTheInviteCode() {
        RegistBean reply = JsonUtils.fromJson("{\"flag\":\"success\",\"userID\":\"u1\",\"token\":\"t1\","
                + "\"inviteCode\":\"INV9\",\"telephone\":\"13812345678\",\"name\":\"小明\","
                + "\"isNew\":true,\"task\":{\"name\":\"注册\",\"leaves\":20}}", RegistBean.class);
        assertTrue(reply.isNew);
        assertEquals(20, reply.task.leaves);
        assertFalse(UserSession.isLoggedIn());

        UserSession.saveUser(reply.userID, reply.token, reply.inviteCode, reply.telephone, reply.name);
        assertTrue(UserSession.isLoggedIn());
        assertEquals("t1", UserSession.getToken());
        // Characters 7 to 10 are the last four digits of an eleven-digit number, so the stored
        // number must keep its full length.
        assertEquals("5678", UserSession.getPhoneNumber().substring(7, 11));
        assertEquals("INV9", UserSession.getInviteCode());

        UserSession.clear();
        assertFalse(UserSession.isLoggedIn());
        // After clear the invite code reads as an empty string, not null.
        assertEquals("", UserSession.getInviteCode());
    }

    @Test
    public void aToastShowsStyledTextToo() {
        // A SpannableString must display with the same text as a plain string.
        ToastUtil.showToast(new SpannableString("已保存"));
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void kindergartenIdentityIsReadWhereTheSchoolPageLooks() {
        NearKinderSession.setType("master");
        // The identity is stored under the "userType" key in Prefs, so code reading that key
        // directly sees the same value.
        assertEquals("master", Prefs.getString("userType"));
        assertEquals("master", NearKinderSession.getType());
    }
}

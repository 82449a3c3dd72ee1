/*
 * Tests for the enrolment screen, which the app offers no launcher for. Signed in as master, the
 * auth-status request shows no toast. 添加幼儿园 opens KindPublishActivity for a result, the rules link
 * opens its own screen, and both back buttons finish their activities. Without a sign-in, the
 * status request shows 请求失败.
 */
package com.syretec.huadou.activity.nearkinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Job 7: the enrolment screen (no launcher in the app): auth status, 添加幼儿园 and the rules. */
@RunWith(RobolectricTestRunner.class)
public class KindEnrollActivityTest {

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    @Test
    public void asksTheAuthStatusAndOpensTheFormAndTheRules() {
        Kinder.signIn("13800000061", "master");
        KindEnrollActivity enroll = Kinder.start(KindEnrollActivity.class, new Intent());
        // A successful status check leaves no visible sign, so the test waits 800 ms of wall-clock
        // time and then asserts that no toast appeared.
        long settled = System.currentTimeMillis() + 800;
        TestSupport.waitFor(() -> System.currentTimeMillis() > settled);
        assertNull(ShadowToast.getTextOfLatestToast());

        enroll.findViewById(R.id.tv_add_kind).performClick();
        ShadowActivity.IntentForResult form = shadowOf(enroll).getNextStartedActivityForResult();
        // The publish form is opened with request code 103.
        assertEquals(103, form.requestCode);
        assertEquals(KindPublishActivity.class.getName(), form.intent.getComponent().getClassName());

        enroll.findViewById(R.id.tv_to_regular1).performClick();
        KIndEnrollRegularActivity rules = Kinder.follow(enroll, KIndEnrollRegularActivity.class);
        rules.findViewById(R.id.iv_return).performClick();
        assertTrue(rules.isFinishing());
        enroll.findViewById(R.id.tv_return).performClick();
        assertTrue(enroll.isFinishing());
    }

    @Test
    public void aFailedStatusIsShown() {
        // No sign-in happens here, so the status request fails.
        Kinder.start(KindEnrollActivity.class, new Intent());
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请求失败", ShadowToast.getTextOfLatestToast());
    }
}

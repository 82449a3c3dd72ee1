/*
 * Opens SplashActivity and checks its timed hand-off: no screen is started before about two
 * seconds pass, then the splash finishes and starts login for a new user or the main screen for a
 * signed-in one.
 */
package com.syretec.huadou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syretec.huadou.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        TestSupport.freshApp();
    }

    private String after2s() {
        SplashActivity s = Core.open(SplashActivity.class);
        // At 1.9 s no screen may have started; 200 ms more passes the 2 s mark, after which the
        // splash must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, Core.next(s));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(s.isFinishing());
        return Core.next(s);
    }

    @Test
    public void newUserReachesLogin() {
        assertEquals("LoginActivity", after2s());
    }

    @Test
    public void signedInUserReachesMain() {
        Core.signIn("13800000001", "小明");
        assertEquals("MainActivity", after2s());
    }
}

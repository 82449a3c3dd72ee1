package com.syretec.huadou;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syretec.huadou.util.Prefs;

import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

import java.util.concurrent.Callable;

/** What every screen test starts with, and the wait for a reply from the stand-in server. */
public class TestSupport {

    /** Starts the stand-in server (before ApiConfig loads) and clears its state and the prefs. */
    public static void freshApp() {
        // The server starts before anything reads its address. reset then drops what an earlier
        // test left there.
        StandInServer.start();
        StandInServer.reset();
        // commit rather than apply, so the prefs are empty before the next step runs.
        Prefs.getPrefs().edit().clear().commit();
    }

    /** Runs the main looper until the condition holds, failing after five seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 5000;
        try {
            // The condition is checked before the deadline, so one that already holds returns
            // without waiting.
            while (!condition.call()) {
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // One last run, for whatever the reply that met the condition posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fails unless the session token is set and no log line shows it. */
    public static void assertNotLogged(String token) {
        // An empty token is contained in every message, so it is refused first.
        assertFalse(token == null || token.isEmpty());
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, String.valueOf(item.msg).contains(token));
    }
}

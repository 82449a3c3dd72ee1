package com.syretec.huadou.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.syretec.huadou.TestSupport;
import com.syretec.huadou.util.UserSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;
import standin.State;

/** The core screens' test steps: a signed-in user, opening a screen, typing, reading. */
public class Core {

    /** An account on the stand-in (password abc123) signed in on the device. */
    public static State.Account signIn(String phone, String name) {
        State.Account a = StandInServer.seedAccount(phone, name, "abc123");
        // Saving the seeded token means the screens' requests go out as this account.
        UserSession.saveUser(a.userID, a.token, a.inviteCode, a.telephone, a.name);
        return a;
    }

    public static <T extends Activity> T open(Class<T> c, Intent i) {
        // setup() runs create, start, postCreate, resume and then visible, so the first layout
        // comes after onResume, unlike main().
        return Robolectric.buildActivity(c, i).setup().get();
    }

    public static <T extends Activity> T open(Class<T> c) {
        return open(c, new Intent(RuntimeEnvironment.getApplication(), c));
    }

    /**
     * The main screen, laid out before its first onResume: its home tab asks for its data there,
     * and on a device the first layout comes long before the reply; the stand-in answers at once.
     */
    public static MainActivity main(Intent i) {
        return Robolectric.buildActivity(MainActivity.class, i).create().start().postCreate(null).visible().resume().get();
    }

    public static MainActivity main() {
        return main(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** TestSupport.waitFor, letting the clock run too, so that layout passes and timers come. */
    public static void waitFor(Callable<Boolean> condition) {
        TestSupport.waitFor(() -> {
            // The clock moves 20 ms each round before the check, so delayed posts and timers come
            // due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.call();
        });
    }

    /** Runs the main looper until every OkGo call has answered and its callback has run. */
    public static void settle() {
        // OkGo's client is read by reflection to count calls still queued or running.
        okhttp3.Dispatcher d = ReflectionHelpers.<okhttp3.OkHttpClient>getField(OkGo.getInstance(), "client").dispatcher();
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            // Done only when no call is left and nothing is due on the looper, so the callbacks
            // posted by the replies have run.
            return d.runningCallsCount() + d.queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    public static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks a view and returns the toast it shows at once (null when none). */
    public static String toastOf(Activity a, int id) {
        ShadowToast.reset();
        a.findViewById(id).performClick();
        // The main looper is not run, so only a toast shown during the click counts.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The class of the next activity the screen started (null when none). */
    public static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Keeps the simple class name, the part after the last dot.
        return i == null ? null : i.getComponent().getClassName().replaceAll(".*\\.", "");
    }
}

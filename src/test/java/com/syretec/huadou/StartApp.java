package com.syretec.huadou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syretec.huadou.util.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.StandInServer;
import standin.State;

/**
 * The app's start, as its host starts it (not a test of a job, and not in the normal test run: its
 * name is no test's name). The stand-in server starts first and the setting points at it;
 * Robolectric creates BaseApplication from the manifest; the manifest's launcher activity is
 * launched, the splash time passes, and each screen the app then opens is opened in turn. The
 * screen reached is printed and drawn to target/start-&lt;Screen&gt;.png. With -Dstart.phone=&lt;11
 * digits&gt; that user (password abc123) is signed in first, so the start reaches the main screen;
 * without it, the login screen. Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.freshApp();
        String phone = System.getProperty("start.phone", "");
        if (!phone.isEmpty()) {
            State.Account a = StandInServer.seedAccount(phone, "华豆用户", "abc123");
            UserSession.saveUser(a.userID, a.token, a.inviteCode, a.telephone, a.name);
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        // At most five hops, so two screens that start each other cannot loop forever. The loop
        // stops early when the screen just opened starts no activity of this package.
        for (int hops = 0; next != null && hops < 5; hops++) {
            screen = open(next);
            System.out.println("[start] opened " + screen.getClass().getSimpleName());
            // Three seconds of looper time let delayed posts such as the splash come due before
            // the next started activity is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            settle();
            next = shadowOf(app).getNextStartedActivity();
            // Intents with no component or for another package are skipped, because only this
            // app's activities can be built here.
            while (next != null && (next.getComponent() == null
                    || !next.getComponent().getPackageName().equals(app.getPackageName()))) {
                next = shadowOf(app).getNextStartedActivity();
            }
        }
        System.out.println("[start] screen reached: " + screen.getClass().getName());
        System.out.println("[start] it shows: " + texts(screen.getWindow().getDecorView(), new StringBuilder()).toString().replace('\n', ' '));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[start] over it, a dialog: " + texts(dialog.getWindow().getDecorView(), new StringBuilder()));
        }
        // With no basedir property, target is made under the working directory.
        File png = new File(new File(System.getProperty("basedir", "."), "target"), "start-" + screen.getClass().getSimpleName() + ".png");
        draw(screen.getWindow().getDecorView(), png);
        System.out.println("[start] drawn to " + png.getPath());
    }

    /**
     * Laid out before its first onResume, as on a device where the first layout comes long before
     * the first reply (the main screen's home tab asks in onResume; the stand-in answers at once).
     */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Unlike setup(), which calls visible() after resume(), this order attaches and lays out
        // the window before onResume.
        return Robolectric.buildActivity(type, intent).create().start().postCreate(null).visible().resume().get();
    }

    /** Lets the replies of the stand-in server arrive (two seconds of the main looper). */
    private static void settle() throws InterruptedException {
        // 100 rounds of 20 ms. The sleep gives the server's threads real time, and idle runs
        // whatever their replies posted, without moving the clock.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The texts (or hints) of the shown text views, in tree order. */
    private static StringBuilder texts(View v, StringBuilder out) {
        // isShown is false for a child of a hidden parent, so a hidden subtree adds nothing.
        if (!v.isShown()) return out;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty text falls back to the hint, so an empty input still shows its prompt.
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) out.append(out.length() > 0 ? " | " : "").append(s);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    private static void draw(View v, File png) throws Exception {
        // Uses the laid-out size. createBitmap throws for a zero width or height, so the view must
        // already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

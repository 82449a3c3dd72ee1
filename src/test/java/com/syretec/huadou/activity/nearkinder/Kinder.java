/*
 * Helpers for Robolectric tests of the kindergarten screens. signIn seeds an account on
 * StandInServer and writes both UserSession and NearKinderSession, so the app sees a signed-in
 * user with a role. start builds an activity through its full lifecycle, and follow first checks
 * the intent the previous activity fired and then replays it. fix and picked build the inputs that
 * location code receives. tap, tapInDialog and dialogShows search a view tree for visible text,
 * and devicePhotos writes images through the content resolver and reads their paths back.
 */
package com.syretec.huadou.activity.nearkinder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.syretec.huadou.TestSupport;
import com.syretec.huadou.util.NearKinderSession;
import com.syretec.huadou.util.UserSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.KinderApi;
import standin.StandInServer;
import standin.State;

/** A signed-in kindergarten user, screens started as the app starts them, and what tests tap. */
public class Kinder {

    /** A main account signed in (UserSession) and its kindergarten identity with the role. */
    public static State.SubUser signIn(String phone, String role) {
        // substring(7) of an 11-digit phone keeps its last four digits, so "13800000021" gives the
        // name "用户0021"; a phone shorter than seven characters throws
        // StringIndexOutOfBoundsException.
        State.Account a = StandInServer.seedAccount(phone, "用户" + phone.substring(7), "pass1234");
        UserSession.saveUser(a.userID, a.token, a.inviteCode, a.telephone, a.name);
        // The kindergarten identity is a separate sub user tied to the account, and its own id and
        // token, not the main ones, go into NearKinderSession.
        State.SubUser u = StandInServer.state().subUser(a, State.SUB_KINDER);
        // The role is written on the server record as well as into the session below, so the
        // server and the app agree on it.
        u.role = role;
        NearKinderSession.setUserId(u.userID);
        NearKinderSession.setToken(u.token);
        NearKinderSession.setType(role);
        return u;
    }

    /**
     * Built over the current server state, so reading it after the app's calls shows what those
     * calls changed.
     */
    public static KinderApi.Store store() {
        return KinderApi.store(StandInServer.state());
    }

    /**
     * setClass replaces any component already on the intent, so an intent captured from another
     * activity can be replayed here; setup() runs the lifecycle up to a resumed, visible activity.
     */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** Starts the activity the given one asked for, with the same intent. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call yields
        // the next started one or null.
        Intent next = shadowOf(from).getNextStartedActivity();
        // null means nothing was started, and a differing class name means the wrong screen was
        // opened; both fail the test with the intent shown.
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("did not open " + type.getSimpleName() + ": " + next);
        }
        // The same intent is replayed, so its extras reach the new activity unchanged.
        return start(type, next);
    }

    /** A location fix as AMap delivers it. */
    public static AMapLocation fix(double lat, double lng, String description) {
        AMapLocation fix = new AMapLocation("gps");
        // AMap uses error code 0 for a successful fix, so code reading the fix treats it as valid.
        fix.setErrorCode(0);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setDescription(description);
        return fix;
    }

    /** What the location picker returns. */
    public static Intent picked(double lat, double lng, String des) {
        return new Intent().putExtra("lat", lat).putExtra("lng", lng).putExtra("des", des);
    }

    /** Clicks the view (in the activity, the latest dialog, or a popup) that shows this text. */
    public static void tap(View root, String text) {
        // find searches depth first and returns the first visible TextView whose text equals the
        // given one exactly.
        View v = find(root, text);
        if (v == null) throw new AssertionError("no view reads " + text);
        v.performClick();
        TestSupport.waitFor(() -> true);
    }

    public static void tapInDialog(String text) {
        // Needs a dialog to have been shown already; with none, getLatestDialog gives null and the
        // chain fails.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    public static boolean dialogShows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives false rather than failing when there is no dialog, it was dismissed, or the text
        // is not in it.
        return d != null && d.isShowing() && find(d.getWindow().getDecorView(), text) != null;
    }

    private static View find(View v, String text) {
        // A hidden view (INVISIBLE or GONE) drops its whole subtree, so text inside a hidden
        // layout is never matched even if the child itself is visible.
        if (v.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares characters against any CharSequence, so styled or spanned text
        // still matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            // Children are searched in index order and the first hit wins, so with duplicate texts
            // the earliest one in tree order is clicked.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    public static String text(Activity a, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // id is not in the layout.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** n photos put on the device; returns every photo path in the order MediaStore lists them. */
    public static List<String> devicePhotos(int n) throws IOException {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (int i = 0; i < n; i++) {
            ContentValues row = new ContentValues();
            // Files are named p0.png, p1.png and so on; their bytes are the text "photo i", not
            // real image data.
            row.put(MediaStore.Images.Media.DISPLAY_NAME, "p" + i + ".png");
            row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // insert returns the new row's uri, and the stream opened on it is closed by
            // try-with-resources after each write.
            try (OutputStream out = resolver.openOutputStream(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row))) {
                out.write(("photo " + i).getBytes());
            }
        }
        List<String> paths = new ArrayList<>();
        // Only the DATA column is read, newest DATE_ADDED first; photos already on the device are
        // returned too, so the list can be longer than n.
        try (Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (c.moveToNext()) paths.add(c.getString(0));
        }
        return paths;
    }
}

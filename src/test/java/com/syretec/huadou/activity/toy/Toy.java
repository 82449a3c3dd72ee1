package com.syretec.huadou.activity.toy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.syretec.huadou.TestSupport;
import com.syretec.huadou.util.ToySession;
import com.syretec.huadou.util.UserSession;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import standin.State;
import standin.ToyApi;

/** A signed-in toy user, screens started as the app starts them, and what tests tap. */
public class Toy {

    /** A main account signed in (UserSession) and its toy identity, as after xqbLogin. */
    public static String signIn(String phone) {
        // substring(7) keeps the last four digits of an 11-digit phone: "13800000101" gives
        // "用户0101".
        State.Account a = StandInServer.seedAccount(phone, "用户" + phone.substring(7), "pass1234");
        UserSession.saveUser(a.userID, a.token, a.inviteCode, a.telephone, a.name);
        // This is the same toy tutor sub identity that xqbLogin yields, so a screen sees the user
        // already logged in to the section.
        State.SubUser u = StandInServer.state().subUser(a, State.SUB_TOY_TUTOR);
        ToySession.saveToyCredentials(u.userID, u.token);
        ToySession.setToyLogin(true);
        ToySession.setToyMePhoto("https://cdn.example/images/headImage/definePhoto.jpeg");
        return u.userID;
    }

    public static ToyApi.Store store() {
        return ToyApi.store(StandInServer.state());
    }

    public static ToyApi.Product add(String owner, String proType, String title, double lat, double lng) {
        return ToyApi.addProduct(StandInServer.state(), owner, proType, title, lat, lng);
    }

    /** Starts the screen with a copy of the intent, as Android delivers it (its extras parcelled). */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Writing the intent to a Parcel and reading it back gives the screen copies of the
        // extras, not the test's own objects.
        Parcel parcel = Parcel.obtain();
        intent.setClass(RuntimeEnvironment.getApplication(), type).writeToParcel(parcel, 0);
        // The read must start from the beginning, because after writing the position sits at the
        // end.
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        // The Parcel goes back to the pool only after the copy has been read.
        parcel.recycle();
        return Robolectric.buildActivity(type, delivered).setup().get();
    }

    /** The detail page of an item in one mode, once it has loaded. */
    public static ToyAndBookDetailActivity detail(String id, String mode) {
        ToyAndBookDetailActivity d = start(ToyAndBookDetailActivity.class,
                new Intent().putExtra("toyID", id).putExtra("toySelectType", mode));
        TestSupport.waitFor(() -> d.findViewById(com.syretec.huadou.R.id.fl_loading).getVisibility() == View.GONE);
        return d;
    }

    /** The next activity the given one opened (checked to be of that type), started. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // A missing intent or one for another class fails here, with the intent printed.
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("did not open " + type.getSimpleName() + ": " + next);
        }
        return start(type, next);
    }

    /** A location fix as AMap delivers it. */
    public static AMapLocation fix(double lat, double lng) {
        AMapLocation fix = new AMapLocation("gps");
        // Error code 0 marks a successful fix.
        fix.setErrorCode(0);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setDescription("");
        return fix;
    }

    /** What the location picker returns. */
    public static Intent picked(double lat, double lng, String des) {
        return new Intent().putExtra("lat", lat).putExtra("lng", lng).putExtra("des", des);
    }

    /** Taps row n of the latest action sheet (the rows are separated by lines). */
    public static void tapSheetRow(int n) {
        ViewGroup rows = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(com.syretec.huadou.R.id.ll_sheet_items);
        // Separator lines sit between the rows, so row n is child 2n. Row 1 is child 2.
        rows.getChildAt(2 * n).performClick();
        // This lets the work started by the tap run before the caller checks it.
        TestSupport.waitFor(() -> true);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}

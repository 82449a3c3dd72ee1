/*
 * A recruitment user for tests. The constructor seeds a main account and its recruit sub user on
 * StandInServer, and signIn writes them into UserSession and RecruitSession. publish, resume and
 * control call the server over HTTP as the sub user, filling the server's own template so the data
 * has the shape the app sends. fillForm drives an item_recruitment form as a person would, and
 * fragment finds a built fragment in a host. Every call asserts that the reply's flag is
 * "success".
 */
package com.syretec.huadou.activity.recruitment;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;
import com.syretec.huadou.util.RecruitSession;
import com.syretec.huadou.util.UserSession;

import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import standin.StandInServer;
import standin.State;

/** A recruitment user of the stand-in server; its jobs and resume are made through the server's own calls. */
public class RecruitUser {
    public final State.Account account;
    public final State.SubUser sub;

    public RecruitUser(String phone) {
        // Seeded with password "123456" and named from the phone's last four digits.
        account = StandInServer.seedAccount(phone, "用户" + phone.substring(7), "123456");
        sub = StandInServer.state().subUser(account, State.SUB_RECRUIT);
    }

    /** The app is signed in as this user, with this identity, located at 116.40,39.91. */
    public RecruitUser signIn(String type) {
        UserSession.saveUser(account.userID, account.token, account.inviteCode, account.telephone, account.name);
        RecruitSession.setUserId(sub.userID);
        RecruitSession.setToken(sub.token);
        RecruitSession.setType(type);
        // The location is given as longitude then latitude.
        RecruitSession.setLocation(116.40, 39.91);
        return this;
    }

    /** Fills the served job template in order, publishes it at lng,lat and returns the job's id. */
    public String publish(double lng, double lat, String... texts) {
        // The filled template goes as the JSON body, while the coordinates go as headers, e.g.
        // "116.41" and "39.92".
        call("POST", "/s0/zpz/publishJob", filled("employ", texts), "longitude", "" + lng, "latitude", "" + lat);
        // Reads the first entry of a one-entry page of the job record list and returns its
        // employJobID.
        return call("GET", "/s0/zpz/publishJobRecord/:start/:count?start=0&count=1", null)
                .getAsJsonObject("info").getAsJsonArray("info").get(0).getAsJsonObject().get("employJobID").getAsString();
    }

    public void resume(String... texts) {
        call("POST", "/s0/ypz/uploadResume", filled("interview", texts));
    }

    /** A form POST (ID, controlType) as the detail screen sends it: collect, apply. */
    public void control(String path, String id, String controlType) {
        // The empty but non-null body makes this a POST with an empty JSON body; the id and
        // control type travel in the query.
        call("POST", path + "?ID=" + id + "&controlType=" + controlType, "");
    }

    /**
     * Fills a form of item_recruitment rows as a person would: types into the input rows, picks the
     * option of the same text from a row's sheet, or sets a "yyyy-MM-dd" date in its picker.
     */
    public static void fillForm(Activity a, String... values) {
        LinearLayout rows = (LinearLayout) a.findViewById(R.id.ll_upload_contaion);
        // Value i goes to row i; more values than rows gives a null row and fails.
        for (int i = 0; i < values.length; i++) {
            View row = rows.getChildAt(i);
            EditText input = (EditText) row.findViewById(R.id.et_input);
            // A visible input is typed into; any other row opens a chooser through its iv_collect
            // view.
            if (input.getVisibility() == View.VISIBLE) {
                input.setText(values[i]);
                continue;
            }
            row.findViewById(R.id.iv_collect).performClick();
            TestSupport.waitFor(() -> true);
            // A yyyy-MM-dd value chooses the date popup; anything else the option sheet in the
            // latest dialog.
            if (values[i].matches("\\d{4}-\\d{2}-\\d{2}")) {
                View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
                String[] d = values[i].split("-");
                ((DatePicker) popup.findViewById(R.id.dp_birthday)).updateDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
                popup.findViewById(R.id.tv_birthday_confirm).performClick();
            } else {
                ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_sheet_items);
                // Every item whose text equals the value is clicked; with no match nothing is
                // clicked and the row keeps its old value.
                for (int j = 0; j < sheet.getChildCount(); j++) {
                    View item = sheet.getChildAt(j);
                    if (item instanceof TextView && ((TextView) item).getText().toString().equals(values[i])) item.performClick();
                }
            }
        }
    }

    /** The host's fragment of that class once its view is made, else null. */
    public static <T extends Fragment> T fragment(FragmentActivity host, Class<T> type) {
        List<Fragment> all = host.getSupportFragmentManager().getFragments();
        // A null fragment list is guarded; the first fragment of the type whose view exists is
        // returned.
        if (all != null) for (Fragment f : all) if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        return null;
    }

    private String filled(String userType, String... texts) {
        // Fetches the template for the user type and sets "text" on each info entry in order;
        // fewer texts than entries throws, and extra texts are ignored.
        JsonObject template = call("GET", "/s0/getTemplate?userType=" + userType, null);
        JsonArray info = template.getAsJsonArray("info");
        for (int i = 0; i < info.size(); i++) info.get(i).getAsJsonObject().addProperty("text", texts[i]);
        return template.toString();
    }

    private JsonObject call(String method, String path, String json, String... headers) {
        // Every call carries the sub user's userID and token headers.
        Request.Builder b = new Request.Builder().url(StandInServer.baseUrl() + path)
                .header("userID", sub.userID).header("token", sub.token)
                .method(method, json == null ? null : RequestBody.create(MediaType.parse("application/json"), json));
        // Extra headers come as name, value pairs; an odd count runs past the array and throws.
        for (int i = 0; i < headers.length; i += 2) b.header(headers[i], headers[i + 1]);
        try {
            JsonObject reply = JsonParser.parseString(new OkHttpClient().newCall(b.build()).execute().body().string()).getAsJsonObject();
            // The whole reply is the failure message, so a refused call shows the server's answer.
            assertEquals(reply.toString(), "success", reply.get("flag").getAsString());
            return reply;
        } catch (java.io.IOException e) {
            // I/O errors become AssertionError, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }
}

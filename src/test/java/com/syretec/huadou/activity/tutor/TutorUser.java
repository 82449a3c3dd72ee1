package com.syretec.huadou.activity.tutor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syretec.huadou.R;
import com.syretec.huadou.TestSupport;
import com.syretec.huadou.util.TutorSession;
import com.syretec.huadou.util.UserSession;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import standin.StandInServer;
import standin.State;

/** A tutor user of the stand-in server; its profiles and follows are made through the server's own calls. */
public class TutorUser {
    /**
     * The main app account; sub is its tutor sub-user, whose id and token go in every call's
     * headers.
     */
    public final State.Account account;
    public final State.SubUser sub;

    public TutorUser(String phone) {
        // The name takes the phone's last four digits: "13800000061".substring(7) is "0061", so
        // the name is "用户0061".
        account = StandInServer.seedAccount(phone, "用户" + phone.substring(7), "123456");
        sub = StandInServer.state().subUser(account, State.SUB_TOY_TUTOR);
    }

    /** The app is signed in as this user on the given side ("teacher" or "parents"), located at 116.40,39.91. */
    public TutorUser signIn(String type) {
        // Both the main session and the tutor session are set, as the screens read from both.
        UserSession.saveUser(account.userID, account.token, account.inviteCode, account.telephone, account.name);
        TutorSession.setTutorUserId(sub.userID);
        TutorSession.setTutorToken(sub.token);
        TutorSession.setTutorType(type);
        // Longitude comes first here: 116.40 is lng and 39.91 is lat.
        TutorSession.saveTutorLocation(116.40, 39.91);
        return this;
    }

    /** A full-time teacher's profile at lng,lat teaching one course. */
    public TutorUser teacher(String name, String gender, double lng, double lat, String grade, String course) {
        // Values are put into the JSON unescaped, so name, gender, grade and course must not hold
        // a quote or a backslash. The phone, unit, jobAge "3～5年" and cost "120" are fixed.
        call("POST", "/zjj/publishZjjTeacherInfo", "teacher", "{\"userID\":\"" + sub.userID + "\",\"Info\":{\"name\":\"" + name
                + "\",\"gender\":\"" + gender + "\",\"phone\":\"13911112222\",\"iconpath\":\"" + StandInServer.baseUrl()
                + "/uploads/a.png\",\"jobType\":\"fulltime\",\"jobInfo\":{\"fulltime\":{\"unit\":\"一中\",\"course\":\"" + course
                + "\",\"jobAge\":\"3～5年\",\"experience\":\"带过毕业班\"}}," + where(lng, lat) + ",\"classRequire\":[{\"grade\":\""
                + grade + "\",\"course\":\"" + course + "\",\"timeForClass\":\"周六\",\"cost\":\"120\"}],\"searchItem\":[{\"grade\":\""
                + grade + "\",\"course\":\"" + course + "\",\"gender\":\"" + gender + "\"}],\"fansCount\":0}}");
        return this;
    }

    /** A parent's request at lng,lat for one course. */
    public TutorUser parent(String name, double lng, double lat, String grade, String course) {
        // Besides the given values, every request has the same fixed phone, time, cost and
        // requirements.
        call("POST", "/zjj/publishZjjParInfo", "parents", "{\"userID\":\"" + sub.userID + "\",\"Info\":{\"name\":\"" + name
                + "\",\"phone\":\"13933334444\",\"iconpath\":\"" + StandInServer.baseUrl() + "/uploads/b.png\"," + where(lng, lat)
                + ",\"classRequire\":[{\"grade\":\"" + grade + "\",\"course\":\"" + course + "\",\"timeForClass\":\"周日\",\"cost\":\"80\","
                + "\"timeCycle\":\"一个月\",\"remark\":\"耐心\",\"gender\":\"女\",\"genderRequire\":\"男\",\"age\":\"9\",\"teachMode\":\"老师上门\"}],"
                + "\"searchItem\":[{\"grade\":\"" + grade + "\",\"course\":\"" + course + "\"}],\"fansCount\":0}}");
        return this;
    }

    /** Follows the other side's profile of that user, as the profile page does. */
    public void follow(String type, TutorUser other) {
        // The followed user goes in the query string and the body is empty; type is the follower's
        // side.
        call("POST", "/zjj/attention?userID=" + other.sub.userID, type, "");
    }

    /** Empties the courses the server holds in this user's profile on that side, as a profile saved without any. */
    @SuppressWarnings("unchecked")
    public void noCourses(boolean teacherSide) throws ReflectiveOperationException {
        // The server's zjj section keeps profiles in private maps named "teachers" and "parents",
        // keyed by sub-user id and reached here by reflection.
        Object store = StandInServer.state().section("zjj", null);
        Field side = store.getClass().getDeclaredField(teacherSide ? "teachers" : "parents");
        side.setAccessible(true);
        ((Map<String, JsonObject>) side.get(store)).get(sub.userID).add("classRequire", new JsonArray());
    }

    private static String where(double lng, double lat) {
        // lat is written before lng; city and zoon are fixed to 北京 and 海淀.
        return "\"location\":{\"lat\":" + lat + ",\"lng\":" + lng + ",\"city\":\"北京\",\"zoon\":\"海淀\"}";
    }

    /**
     * GET sends no body; any other method sends json as application/json, so json must not be null
     * then.
     */
    public JsonObject call(String method, String path, String type, String json) {
        try {
            Request request = new Request.Builder().url(StandInServer.baseUrl() + path)
                    .header("userID", sub.userID).header("token", sub.token).header("zjjType", type)
                    .method(method, method.equals("GET") ? null : RequestBody.create(MediaType.parse("application/json"), json)).build();
            String body = new OkHttpClient().newCall(request).execute().body().string();
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (Exception e) {
            // Any failure, from I/O to a body that is not a JSON object, fails the calling test at
            // this point.
            throw new AssertionError(e);
        }
    }

    /** Enters the section as the task list does once its reward was claimed, and waits for the tabs. */
    public static FamilyTutorActivity enter() {
        // Location and storage are granted before the section starts, as on a device that has
        // already allowed them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FamilyTutorActivity.class).putExtra("isTurorOK", true);
        final FamilyTutorActivity a = Robolectric.buildActivity(FamilyTutorActivity.class, intent).setup().get();
        // Two tabs mean the section has finished setting up.
        TestSupport.waitFor(() -> ((ViewGroup) a.findViewById(R.id.tabview)).getChildCount() == 2);
        return a;
    }

    /** The pager's fragment of a class. */
    public static <T extends Fragment> T tab(FamilyTutorActivity a, Class<T> type) {
        // Returns the first fragment of the type; none fails the test.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Starts the activity an intent names, as Android would, and returns it once set up. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the latest sheet's or wheel's choice: an option by its text, or the wheel's 确定 (null). */
    public static void choose(Activity a, int rowId, String option) {
        a.findViewById(rowId).performClick();
        // The row's click is expected to show a dialog, and the latest dialog is taken to be that
        // one.
        Dialog d = ShadowDialog.getLatestDialog();
        // null means 确定, which takes the wheel's current entry; otherwise the sheet must hold an
        // entry with exactly that text.
        View target = option == null ? d.findViewById(R.id.tv_ok) : find((ViewGroup) d.findViewById(R.id.ll_sheet_items), option);
        target.performClick();
    }

    private static View find(ViewGroup group, String text) {
        // Only the sheet's direct children are searched.
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        }
        throw new AssertionError("no option " + text);
    }
}

// The app's stand-in server for tests and tries: the tutor section (zjj, 好家教), on the one service
// that SPROUT_BASE_URL and BASE_URL name. Each tutor user may publish a teacher profile and a
// parent's request; the "zjjType" header says which side the caller is on ("teacher", anything
// else a parent), and a caller always sees the other side: the list around a point (with the
// grade / course / gender filters of its searchItem), a profile page, follows, my follow list.
// Headers userID/token are the tutor sub user's (xqbLogin).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ZjjApi {
    private static final String Z = "/zjj/";

    static final class Store {
        /** userID -> the published teacher profile / parent's request (the app's Info fields). */
        final Map<String, JsonObject> teachers = new LinkedHashMap<>(), parents = new LinkedHashMap<>();
        /** Follow edges "followerID|side|followedID", side "teacher" or "parents" (the follower's), oldest first. */
        final Set<String> follows = new LinkedHashSet<>();
    }

    private ZjjApi() {
    }

    static void register(Router r) {
        r.get(Z + "getTeacherOrpartentsList", ZjjApi::list);
        r.get(Z + "getTeacherOrpartentsDetail", ZjjApi::detail);
        r.post(Z + "attention", (q, s) -> follow(q, s, true));
        r.post(Z + "attentionCancle", (q, s) -> follow(q, s, false));
        r.get(Z + "parOrteacherCollectList", ZjjApi::followList);
        r.get(Z + "getMyDetail", ZjjApi::mine);
        r.post(Z + "publishZjjTeacherInfo", (q, s) -> publish(q, s, true, false));
        r.post(Z + "publishZjjParInfo", (q, s) -> publish(q, s, false, false));
        r.post(Z + "updateZjjInfo", (q, s) -> publish(q, s, teacher(q), true));
    }

    static Store store(State s) {
        return s.section("zjj", Store::new);
    }

    /** Whether the caller is on the teacher side. */
    private static boolean teacher(Req q) {
        return "teacher".equals(q.header("zjjType"));
    }

    private static Map<String, JsonObject> side(Store st, boolean teacher) {
        return teacher ? st.teachers : st.parents;
    }

    private static String edge(String follower, boolean teacher, String followed) {
        return follower + "|" + (teacher ? "teacher" : "parents") + "|" + followed;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString().trim() : "";
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject object(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /**
     * A profile as the caller sees it: the stored fields, its followers from the other side
     * (fansCount) and whether the caller follows it (attentionFlag "true"/"false").
     */
    private static JsonObject view(Store st, JsonObject p, boolean profileTeacher, String callerID) {
        JsonObject v = p.deepCopy();
        String id = str(p, "userID");
        int fans = 0;
        for (String e : st.follows) if (e.endsWith("|" + (profileTeacher ? "parents" : "teacher") + "|" + id)) fans++;
        v.addProperty("fansCount", fans);
        v.addProperty("attentionFlag", String.valueOf(st.follows.contains(edge(callerID, !profileTeacher, id))));
        return v;
    }

    // ---- list around a point

    /** q start, count, searchItem {grade, course, gender} ("" = any), longitude, latitude. */
    static Object list(Req q, State s) {
        State.SubUser u = s.subAuth(q);
        if (u == null) return Json.tokenOutDate();
        int start, count;
        try {
            start = Integer.parseInt(q.param("start", "0").trim());
            count = Integer.parseInt(q.param("count", "20").trim());
        } catch (NumberFormatException e) {
            return Json.fail("分页参数错误");
        }
        JsonObject search = null;
        try {
            JsonElement e = JsonParser.parseString(q.param("searchItem", "{}"));
            if (e.isJsonObject()) search = e.getAsJsonObject();
        } catch (RuntimeException e) {
            return Json.fail("筛选条件错误");
        }
        final double[] at = point(q.param("longitude"), q.param("latitude"));
        boolean profilesTeacher = !teacher(q);
        // Gender is a teacher's own; a parent's request is found by grade and course only.
        String grade = str(search, "grade"), course = str(search, "course"), gender = profilesTeacher ? str(search, "gender") : "";
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : side(store(s), profilesTeacher).values()) {
            if (matches(p, grade, course, gender)) found.add(p);
        }
        if (at != null) found.sort(Comparator.comparingDouble(p -> metres(at, where(p))));
        List<Object> page = new ArrayList<>();
        for (int i = Math.max(start, 0); i < found.size() && i < start + count; i++) {
            JsonObject p = found.get(i), loc = object(p, "location");
            double[] pt = where(p);
            page.add(Json.obj("_id", str(p, "_id"), "userID", str(p, "userID"),
                    "items", Json.obj("ID", str(p, "_id"), "name", str(p, "name"), "image", str(p, "iconpath"),
                            "city", str(loc, "city"), "zoon", str(loc, "zoon"), "classRequire", array(p, "classRequire")),
                    "loc", pt == null ? null : new double[]{pt[0], pt[1]},
                    "distance", at == null || pt == null ? 0 : (int) Math.round(metres(at, pt))));
        }
        return Json.ok("total", page.size(), "allCount", found.size(), "info", page);
    }

    /** Some searchItem entry of the profile equals every filter given. */
    private static boolean matches(JsonObject p, String grade, String course, String gender) {
        if (grade.isEmpty() && course.isEmpty() && gender.isEmpty()) return true;
        for (JsonElement e : array(p, "searchItem")) {
            JsonObject item = e.isJsonObject() ? e.getAsJsonObject() : null;
            if ((grade.isEmpty() || grade.equals(str(item, "grade"))) && (course.isEmpty() || course.equals(str(item, "course")))
                    && (gender.isEmpty() || gender.equals(str(item, "gender")))) return true;
        }
        return false;
    }

    private static double[] point(String lng, String lat) {
        try {
            return new double[]{Double.parseDouble(lng.trim()), Double.parseDouble(lat.trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The profile's {lng, lat}, or null. */
    private static double[] where(JsonObject p) {
        JsonObject loc = object(p, "location");
        return loc == null ? null : point(str(loc, "lng"), str(loc, "lat"));
    }

    private static double metres(double[] a, double[] b) {
        if (b == null) return Double.MAX_VALUE;
        return Json.metres(a[1], a[0], b[1], b[0]);
    }

    // ---- one profile, follows

    /** q userID: the other side's profile of that user. */
    static Object detail(Req q, State s) {
        State.SubUser u = s.subAuth(q);
        if (u == null) return Json.tokenOutDate();
        Store st = store(s);
        boolean profileTeacher = !teacher(q);
        JsonObject p = side(st, profileTeacher).get(q.param("userID", ""));
        if (p == null) return Json.fail("没有这个用户的信息");
        return Json.ok("userID", str(p, "userID"), "info", view(st, p, profileTeacher, u.userID));
    }

    /** form userID: follow (or stop following) the other side's profile of that user. */
    static Object follow(Req q, State s, boolean on) {
        State.SubUser u = s.subAuth(q);
        if (u == null) return Json.tokenOutDate();
        Store st = store(s);
        boolean callerTeacher = teacher(q);
        String id = q.param("userID", "");
        if (!side(st, !callerTeacher).containsKey(id)) return Json.fail("没有这个用户的信息");
        String e = edge(u.userID, callerTeacher, id);
        if (on ? !st.follows.add(e) : !st.follows.remove(e)) return Json.fail(on ? "已经关注过了" : "还没有关注");
        return Json.ok("message", on ? "关注成功" : "取消关注成功");
    }

    /** The profiles the caller follows from its side, latest first. */
    static Object followList(Req q, State s) {
        State.SubUser u = s.subAuth(q);
        if (u == null) return Json.tokenOutDate();
        Store st = store(s);
        boolean callerTeacher = teacher(q);
        String prefix = edge(u.userID, callerTeacher, "");
        List<Object> info = new ArrayList<>();
        for (String e : st.follows) {
            JsonObject p = e.startsWith(prefix) ? side(st, !callerTeacher).get(e.substring(prefix.length())) : null;
            if (p == null) continue;
            info.add(0, Json.obj("userID", str(p, "userID"), "items", Json.obj("ID", str(p, "_id"), "userID", str(p, "userID"),
                    "image", str(p, "iconpath"), "name", str(p, "name"), "classRequire", array(p, "classRequire"))));
        }
        return Json.ok("info", info);
    }

    /** The caller's own profile on its side, or fail when it has published none. */
    static Object mine(Req q, State s) {
        State.SubUser u = s.subAuth(q);
        if (u == null) return Json.tokenOutDate();
        Store st = store(s);
        boolean callerTeacher = teacher(q);
        JsonObject p = side(st, callerTeacher).get(u.userID);
        if (p == null) return Json.fail("还没有发布过信息");
        return Json.ok("userID", u.userID, "info", view(st, p, callerTeacher, u.userID));
    }

    // ---- publish and update

    /**
     * JSON {userID, Info{...}}: a teacher's profile (name, phone, gender, iconpath, location,
     * jobType + jobInfo, classRequire, searchItem) or a parent's request (the same without gender
     * and job). Publishing twice, or updating what was never published, fails.
     */
    static Object publish(Req q, State s, boolean teacher, boolean update) {
        State.SubUser u = s.subAuth(q);
        if (u == null) return Json.tokenOutDate();
        Map<String, JsonObject> profiles = side(store(s), teacher);
        JsonObject old = profiles.get(u.userID);
        if (update ? old == null : old != null) return Json.fail(update ? "还没有发布过信息" : "已经发布过了，请修改");
        JsonObject body = q.jsonObject();
        JsonObject info = object(body, "Info");
        JsonObject loc = object(info, "location");
        if (info == null || str(info, "name").isEmpty() || str(info, "phone").isEmpty() || str(info, "iconpath").isEmpty()
                || where(info) == null || str(loc, "city").isEmpty() || array(info, "classRequire").size() == 0
                || teacher && (str(info, "gender").isEmpty() || str(info, "jobType").isEmpty() || object(info, "jobInfo") == null)) {
            return Json.fail("信息填写不完整");
        }
        JsonObject p = info.deepCopy();
        p.remove("fansCount");
        p.remove("attentionFlag");
        p.addProperty("_id", old == null ? s.newId() : str(old, "_id"));
        p.addProperty("userID", u.userID);
        profiles.put(u.userID, p);
        return Json.ok("message", update ? "修改成功" : "发布成功");
    }
}

// The app's stand-in server for tests and tries: the kindergarten section (附近幼儿园). Schools around
// a point (by distance, paged), one school, publish / update / delete by its owner, favourites,
// browsing history, reports, star ratings, the child's record, enrolments, the auth status and the
// slide ads. Calls carry the kindergarten identity (zsbLogin) as userID/token; the school list and
// the ads need none.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public final class KinderApi {
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final List<String> REPORTS = Arrays.asList("电话错误", "地址搬迁", "非幼教机构");

    public static final class School {
        public String id, owner, name, telephone, des, enrollmentInfo, cover, address;
        /** "Y" once verified; new schools are "N". */
        public String authStatus = "N";
        public List<String> banners = new ArrayList<>(), works = new ArrayList<>();
        public double lat, lng;
        /** Views: each visit (schools/recent) adds one. */
        public int look;
        /** userID -> the four category stars, one rating per user. */
        public final Map<String, int[]> ratings = new LinkedHashMap<>();
        /** userID + ": " + reportMessage, oldest first. */
        public final List<String> reports = new ArrayList<>();
    }

    public static final class Student {
        public String stuID, name, gender, birthday, telephone;
    }

    /** What one kindergarten user keeps. */
    public static final class Member {
        public final Set<String> favourites = new LinkedHashSet<>();
        /** School ids, newest visit first. */
        public final List<String> recent = new ArrayList<>();
        public final Set<String> enrolls = new LinkedHashSet<>();
        public Student student;
    }

    public static final class Slide {
        public String smallAppType, imageUrl, targetType;
        public List<String> imageArr = new ArrayList<>();
    }

    public static final class Store {
        public final Map<String, School> schools = new LinkedHashMap<>();
        public final Map<String, Member> members = new LinkedHashMap<>();
        public final List<Slide> slides = new ArrayList<>();

        public Member member(String userID) {
            return members.computeIfAbsent(userID, k -> new Member());
        }
    }

    private KinderApi() {
    }

    public static Store store(State s) {
        return s.section("kinder", Store::new);
    }

    /** A school as a master would publish it, owned by the given kindergarten userID. */
    public static School addSchool(State s, String owner, String name, double lat, double lng) {
        School c = new School();
        c.id = s.newId();
        c.owner = owner;
        c.name = name;
        c.address = name + "地址";
        c.telephone = "13800000000";
        c.cover = s.baseUrl + UploadApi.FILES + c.id + ".png";
        c.lat = lat;
        c.lng = lng;
        store(s).schools.put(c.id, c);
        return c;
    }

    /** A slide of the ad banner of one section (smallAppType "zsb" for kindergartens). */
    public static Slide addSlide(State s, String smallAppType, String imageUrl, String targetType, String... imageArr) {
        Slide a = new Slide();
        a.smallAppType = smallAppType;
        a.imageUrl = imageUrl;
        a.targetType = targetType;
        a.imageArr.addAll(Arrays.asList(imageArr));
        store(s).slides.add(a);
        return a;
    }

    static void register(Router r) {
        r.get("/2/lbs/schools", KinderApi::nearby);
        r.get("/advertise/getSlideList", KinderApi::slides);
        r.get("/2/s/lbs/schools/favourite", (q, s) -> mine(q, s, m -> reversed(m.favourites)));
        r.get("/2/s/lbs/schools/recent", (q, s) -> mine(q, s, m -> m.recent));
        r.get("/2/s/lbs/mom/getMyEnroll", (q, s) -> mine(q, s, m -> reversed(m.enrolls)));
        r.get("/2/s/lbs/myschools", KinderApi::uploaded);
        r.get("/2/s/lbs/school/:schoolID", KinderApi::school);
        r.post("/2/s/lbs/school/:schoolID", KinderApi::update);
        r.delete("/2/s/lbs/school/:schoolID", KinderApi::delete);
        r.post("/2/s/lbs/school", KinderApi::publish);
        r.post("/2/s/lbs/schools/recent", (q, s) -> onSchool(q, s, (u, m, c) -> {
            m.recent.remove(c.id);
            m.recent.add(0, c.id);
            c.look++;
            return Json.ok();
        }));
        r.post("/2/s/lbs/schools/favourite", (q, s) -> onSchool(q, s, (u, m, c) -> {
            m.favourites.add(c.id);
            return Json.ok("message", "收藏成功");
        }));
        r.post("/2/s/lbs/toReport", (q, s) -> onSchool(q, s, (u, m, c) -> {
            String message = q.param("reportMessage", "");
            if (!REPORTS.contains(message)) return Json.fail("请选择纠错内容");
            c.reports.add(u.userID + ": " + message);
            return Json.ok("message", "纠错成功");
        }));
        r.post("/2/s/lbs/schools/beforeEnroll", (q, s) -> onSchool(q, s, (u, m, c) -> {
            if (m.student == null) return Json.fail("请先填写宝宝信息");
            if (!m.enrolls.add(c.id)) return Json.fail("已经预约过了");
            return Json.ok("message", "预约成功");
        }));
        r.post("/2/s/lbs/schools/cancelBeforeEnroll", (q, s) -> onSchool(q, s, (u, m, c) ->
                m.enrolls.remove(c.id) ? Json.ok("message", "取消预约成功") : Json.fail("没有预约这所幼儿园")));
        r.get("/2/s/lbs/schools/getStudentInfo", KinderApi::student);
        r.post("/2/s/lbs/schools/setStudentInfo", KinderApi::saveStudent);
        r.post("/2/s/lbs/schools/evaluationStar", KinderApi::rate);
        r.post("/2/s/lbs/schools/getAuthStatus", KinderApi::authStatus);
    }

    private interface SchoolAction {
        Object run(State.SubUser u, Member m, School c);
    }

    private interface Pick {
        Collection<String> ids(Member m);
    }

    /** The kindergarten user of the userID/token headers, or null. */
    private static State.SubUser user(Req q, State s) {
        State.SubUser u = s.subAuth(q);
        return u != null && State.SUB_KINDER.equals(u.service) ? u : null;
    }

    /** An action by a signed-in user on the school of param schoolID (404 if there is none). */
    private static Object onSchool(Req q, State s, SchoolAction action) {
        State.SubUser u = user(q, s);
        if (u == null) return Json.tokenOutDate();
        School c = store(s).schools.get(q.param("schoolID", ""));
        if (c == null) return Reply.json(404, Json.fail("没有这所幼儿园"));
        return action.run(u, store(s).member(u.userID), c);
    }

    private static List<String> reversed(Collection<String> ids) {
        List<String> list = new ArrayList<>(ids);
        java.util.Collections.reverse(list);
        return list;
    }

    /** Every school, nearest first, from query longitude/latitude. */
    static Object nearby(Req q, State s) {
        double[] at = point(q);
        if (at == null) return Reply.json(400, Json.fail("经纬度不正确"));
        List<School> all = new ArrayList<>(store(s).schools.values());
        all.sort(Comparator.comparingDouble(c -> metres(at, c)));
        return page(q, all, at);
    }

    /** Favourites, browsing history or enrolments of the caller, newest first. */
    static Object mine(Req q, State s, Pick pick) {
        State.SubUser u = user(q, s);
        if (u == null) return Json.tokenOutDate();
        double[] at = point(q);
        if (at == null) return Reply.json(400, Json.fail("经纬度不正确"));
        List<School> list = new ArrayList<>();
        for (String id : pick.ids(store(s).member(u.userID))) {
            School c = store(s).schools.get(id);
            if (c != null) list.add(c);
        }
        return page(q, list, at);
    }

    /** The schools the caller published, newest first. */
    static Object uploaded(Req q, State s) {
        State.SubUser u = user(q, s);
        return mine(q, s, m -> {
            List<String> ids = new ArrayList<>();
            for (School c : store(s).schools.values()) if (c.owner.equals(u.userID)) ids.add(c.id);
            return reversed(ids);
        });
    }

    /** LocationBean: total = the whole match count; subjects = the page from start, count long. */
    private static Object page(Req q, List<School> list, double[] at) {
        int start = Math.max(0, number(q.param("start"), 0));
        int count = Math.max(1, number(q.param("count"), 20));
        List<Object> subjects = new ArrayList<>();
        for (int i = start; i < list.size() && i < start + count; i++) {
            School c = list.get(i);
            subjects.add(Json.obj("id", c.id, "title", c.name, "cover", c.cover, "authStatus", c.authStatus,
                    "distance", Math.round(metres(at, c)), "look", c.look, "starScrous", overall(c)));
        }
        return Json.ok("total", list.size(), "subjects", subjects);
    }

    /** One school, with the caller's favourite / rated / enrolled marks. */
    static Object school(Req q, State s) {
        School c = store(s).schools.get(q.param("schoolID", ""));
        if (c == null) return Reply.json(404, Json.fail("没有这所幼儿园"));
        State.SubUser u = user(q, s);
        Member m = u == null ? new Member() : store(s).member(u.userID);
        int[] sums = new int[4];
        for (int[] stars : c.ratings.values()) for (int i = 0; i < 4; i++) sums[i] += stars[i];
        int n = c.ratings.size();
        Map<String, Object> stars = Json.obj("starScrous", overall(c), "personNum", n);
        for (int i = 0; i < 4; i++) stars.put("star" + (i + 1) + "Scrous", n == 0 ? 0 : Math.round((float) sums[i] / n));
        return Json.ok("id", c.id, "name", c.name, "address", c.address, "telephone", c.telephone, "des", c.des,
                "enrollmentInfo", c.enrollmentInfo, "cover", c.cover, "banners", c.banners, "works", c.works,
                "authStatus", c.authStatus, "isFavourite", m.favourites.contains(c.id),
                "isStar", u != null && c.ratings.containsKey(u.userID), "ifEnroll", m.enrolls.contains(c.id),
                "starObj", stars);
    }

    /** A new school from a SchoolDetailBean, owned by the caller; replies its id. */
    static Object publish(Req q, State s) {
        State.SubUser u = user(q, s);
        if (u == null) return Json.tokenOutDate();
        School c = new School();
        c.id = s.newId();
        c.owner = u.userID;
        String wrong = fill(c, q.jsonObject());
        if (wrong != null) return Json.fail(wrong);
        store(s).schools.put(c.id, c);
        return Json.ok("id", c.id);
    }

    /** The owner's school changed from a SchoolDetailBean with schoolID; replies the same id. */
    static Object update(Req q, State s) {
        State.SubUser u = user(q, s);
        if (u == null) return Json.tokenOutDate();
        JsonObject body = q.jsonObject();
        School old = store(s).schools.get(body == null ? "" : text(body, "schoolID"));
        if (old == null) return Reply.json(404, Json.fail("没有这所幼儿园"));
        if (!old.owner.equals(u.userID)) return Json.fail("只能修改自己上传的幼儿园");
        School c = new School();
        String wrong = fill(c, body);
        if (wrong != null) return Json.fail(wrong);
        old.name = c.name;
        old.telephone = c.telephone;
        old.des = c.des;
        old.enrollmentInfo = c.enrollmentInfo;
        old.cover = c.cover;
        old.banners = c.banners;
        old.works = c.works;
        old.address = c.address;
        // The form sends 0,0 when no new place was picked: the school stays where it was.
        if (c.lat != 0 || c.lng != 0) {
            old.lat = c.lat;
            old.lng = c.lng;
        }
        return Json.ok("id", old.id);
    }

    /** Copies school{...} and location{...}; returns what is missing, or null. */
    private static String fill(School c, JsonObject body) {
        JsonObject school = body == null ? null : object(body, "school");
        JsonObject location = body == null ? null : object(body, "location");
        if (school == null || location == null) return "信息不完整";
        c.name = text(school, "name");
        c.telephone = text(school, "telephone");
        c.des = text(school, "des");
        c.enrollmentInfo = text(school, "enrollmentInfo");
        c.cover = text(school, "cover");
        c.banners = texts(school, "banners");
        c.works = texts(school, "works");
        c.address = text(location, "name");
        c.lat = location.has("latitude") ? location.get("latitude").getAsDouble() : 0;
        c.lng = location.has("longitude") ? location.get("longitude").getAsDouble() : 0;
        if (c.name.isEmpty()) return "学校名字不能为空";
        if (!PHONE.matcher(c.telephone).matches()) return "请输入正确的手机号码";
        if (c.address.isEmpty()) return "请获取学校的地理位置";
        if (c.cover.isEmpty() || c.banners.isEmpty() || c.works.isEmpty()) return "请上传学校的图片";
        return null;
    }

    /** The owner deletes a school (id from the query or the form); it leaves every list. */
    static Object delete(Req q, State s) {
        State.SubUser u = user(q, s);
        if (u == null) return Json.tokenOutDate();
        School c = store(s).schools.get(q.param("schoolID", ""));
        if (c == null) return Reply.json(404, Json.fail("没有这所幼儿园"));
        if (!c.owner.equals(u.userID)) return Json.fail("只能删除自己上传的幼儿园");
        store(s).schools.remove(c.id);
        for (Member m : store(s).members.values()) {
            m.favourites.remove(c.id);
            m.recent.remove(c.id);
            m.enrolls.remove(c.id);
        }
        return Json.ok("message", "删除成功");
    }

    /** The caller's child, or info "noData". */
    static Object student(Req q, State s) {
        State.SubUser u = user(q, s);
        if (u == null) return Json.tokenOutDate();
        Student t = store(s).member(u.userID).student;
        if (t == null) return Json.ok("info", "noData");
        return Json.ok("info", Json.obj("stuID", t.stuID, "name", t.name, "gender", t.gender,
                "birthday", t.birthday, "telephone", t.telephone));
    }

    /** Saves the caller's child; stuID "" adds one, else it must be the stored child's id. */
    static Object saveStudent(Req q, State s) {
        State.SubUser u = user(q, s);
        if (u == null) return Json.tokenOutDate();
        Member m = store(s).member(u.userID);
        Student t = new Student();
        t.name = q.param("name", "").trim();
        t.gender = q.param("gender", "").trim();
        t.birthday = q.param("birthday", "").trim();
        t.telephone = q.param("telephone", "").trim();
        String stuID = q.param("stuID", "");
        if (t.name.isEmpty() || t.birthday.isEmpty() || !Arrays.asList("男", "女").contains(t.gender)) {
            return Json.fail("信息填写不完整");
        }
        if (!PHONE.matcher(t.telephone).matches()) return Json.fail("请输入正确的手机号码");
        if (!stuID.isEmpty() && (m.student == null || !stuID.equals(m.student.stuID))) {
            return Json.fail("没有这条宝宝信息");
        }
        t.stuID = m.student != null ? m.student.stuID : s.newId();
        m.student = t;
        return Json.ok("message", "宝宝信息已保存");
    }

    /** The caller's one rating of a school, from a Star body (1 to 5 stars each). */
    static Object rate(Req q, State s) {
        State.SubUser u = user(q, s);
        if (u == null) return Json.tokenOutDate();
        JsonObject body = q.jsonObject();
        School c = store(s).schools.get(body == null ? "" : text(body, "schoolID"));
        if (c == null) return Reply.json(404, Json.fail("没有这所幼儿园"));
        JsonObject star = object(body, "starObj");
        int[] stars = new int[4];
        for (int i = 0; i < 4; i++) {
            JsonElement e = star == null ? null : star.get("star" + (i + 1) + "Scrous");
            stars[i] = e == null || e.isJsonNull() ? 0 : e.getAsInt();
            if (stars[i] < 1 || stars[i] > 5) return Json.fail("请给每一项评1到5颗星");
        }
        if (c.ratings.containsKey(u.userID)) return Json.fail("已经评过星了");
        c.ratings.put(u.userID, stars);
        return Json.ok("message", "评星成功");
    }

    /** Message "Y" when the school (schoolID, or any of the caller's when "") is verified. */
    static Object authStatus(Req q, State s) {
        State.SubUser u = user(q, s);
        if (u == null) return Json.tokenOutDate();
        String id = q.param("schoolID", "");
        boolean verified = false;
        for (School c : store(s).schools.values()) {
            if ((id.isEmpty() ? c.owner.equals(u.userID) : c.id.equals(id)) && "Y".equals(c.authStatus)) verified = true;
        }
        return Json.ok("message", verified ? "Y" : "N");
    }

    /** The slides of a section (smallAppType). */
    static Object slides(Req q, State s) {
        List<Object> info = new ArrayList<>();
        for (Slide a : store(s).slides) {
            if (a.smallAppType.equals(q.param("smallAppType", ""))) {
                info.add(Json.obj("imageUrl", a.imageUrl, "targetType", a.targetType, "imageArr", a.imageArr));
            }
        }
        return Json.ok("info", info);
    }

    /** The mean of every user's mean stars, to one decimal; 0 when unrated. */
    private static double overall(School c) {
        if (c.ratings.isEmpty()) return 0;
        double sum = 0;
        for (int[] stars : c.ratings.values()) sum += (stars[0] + stars[1] + stars[2] + stars[3]) / 4.0;
        return Math.round(sum / c.ratings.size() * 10) / 10.0;
    }

    /** {latitude, longitude} from the query, or null when either is not a number. */
    private static double[] point(Req q) {
        try {
            return new double[]{Double.parseDouble(q.param("latitude", "")), Double.parseDouble(q.param("longitude", ""))};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double metres(double[] at, School c) {
        return Json.metres(at[0], at[1], c.lat, c.lng);
    }

    private static int number(String v, int def) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static JsonObject object(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    private static List<String> texts(JsonObject o, String key) {
        List<String> list = new ArrayList<>();
        JsonElement e = o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : (JsonArray) e) if (!item.isJsonNull() && !item.getAsString().isEmpty()) list.add(item.getAsString());
        }
        return list;
    }
}

// The app's stand-in server for tests and tries: the recruitment section (s0), on the one service
// that SPROUT_BASE_URL and BASE_URL name. Employers (zpz) publish jobs from the template served
// here; job seekers (ypz) keep one resume, read and updated on the bare base (GET / and PUT /: the
// app's paths for those two calls are empty). Collects, applications and every list come from this
// state. Headers userID/token are the recruitment sub user's (zsbLogin without projectType).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class RecruitApi {
    private static final String S = "/s0/";

    /** The titles the list rows are read from, in the two templates below. */
    static final String JOB = "职位名称", PAY = "薪资待遇", SCHOOL = "幼儿园名称", PLACE = "工作地点";
    static final String NAME = "姓名", BORN = "出生日期", BORN_PLACE = "籍贯", DEGREE = "学历",
            YEARS = "工作年限", WANT_JOB = "期望职位", WANT_PAY = "期望薪资";

    static final class Job {
        String id, owner, publish;
        double lng, lat;
        List<Map<String, Object>> info;
    }

    static final class Store {
        final Map<String, Job> jobs = new LinkedHashMap<>();
        /** Seeker userID -> resume rows. */
        final Map<String, List<Map<String, Object>>> resumes = new LinkedHashMap<>();
        /** userID -> the point {lng, lat} of its last list request. */
        final Map<String, double[]> points = new HashMap<>();
        /** Seeker -> collected job ids; employer -> collected seeker ids; seeker -> jobs applied to. Newest last. */
        final Map<String, List<String>> jobCollects = new HashMap<>(), resumeCollects = new HashMap<>(),
                applies = new HashMap<>();
        /** Each application as {seeker, job id}, oldest first. */
        final List<String[]> applications = new ArrayList<>();
    }

    private interface Rows {
        List<Map<String, Object>> rows(State.SubUser u, Store st, double[] at);
    }

    private RecruitApi() {
    }

    static void register(Router r) {
        r.get(S + "zpz/getEmployList/*", list((u, st, at) -> jobRows(st, sortByDistance(new ArrayList<>(st.jobs.values()), at))));
        r.get(S + "ypz/getInterviewList/*", list((u, st, at) -> resumeRows(st, byDistance(st, at))));
        r.get(S + "ypz/myCollection/*", list((u, st, at) -> jobRows(st, jobs(st, ids(st.jobCollects, u)))));
        r.get(S + "ypz/myApply/*", list((u, st, at) -> jobRows(st, jobs(st, ids(st.applies, u)))));
        r.get(S + "zpz/receiveResumeList/*", list((u, st, at) -> resumeRows(st, applicants(st, u))));
        r.get(S + "zpz/myCollection/*", list((u, st, at) -> resumeRows(st, newest(ids(st.resumeCollects, u)))));
        r.get(S + "zpz/publishJobRecord/*", list((u, st, at) -> jobRows(st, own(st, u))));
        r.get(S + "zpz/:", RecruitApi::job);
        r.get(S + "ypz/:ID", RecruitApi::resume);
        r.post(S + "ypz/control", RecruitApi::seekerControl);
        r.post(S + "zpz/control", RecruitApi::employerControl);
        r.post(S + "ypz/cancel", (q, s) -> cancel(q, s, store(s).jobCollects));
        r.post(S + "zpz/cancel", (q, s) -> cancel(q, s, store(s).resumeCollects));
        r.get(S + "getTemplate", RecruitApi::template);
        r.post(S + "zpz/publishJob", RecruitApi::publishJob);
        r.post(S + "ypz/uploadResume", (q, s) -> saveResume(q, s, false));
        r.get("/", RecruitApi::myResume);
        r.put("/", (q, s) -> saveResume(q, s, true));
    }

    static Store store(State s) {
        return s.section("recruit", Store::new);
    }

    // ---- templates

    private static Map<String, Object> item(String title, String style, String... lists) {
        return Json.obj("title", title, "pagestyle", style, "text", "", "showlist", lists.length > 0,
                "needlist", lists.length > 0, "laceholde", lists.length > 0 || style.equals("datapick") ? "请选择" : "请输入",
                "lists", Arrays.asList(lists));
    }

    /** The job form: input, tapcell and datapick rows only (UploadPositionActivity shows no others). */
    static List<Map<String, Object>> jobTemplate() {
        return Arrays.asList(item(JOB, "input"), item(PAY, "tapcell", "2000-3000", "3000-5000", "5000-8000", "8000以上"),
                item(SCHOOL, "input"), item(PLACE, "input"), item("学历要求", "tapcell", "不限", "大专", "本科"),
                item("到岗日期", "datapick"));
    }

    static List<Map<String, Object>> resumeTemplate() {
        return Arrays.asList(item(NAME, "input"), item(BORN, "datapick"), item(BORN_PLACE, "input"),
                item(DEGREE, "tapcell", "高中", "大专", "本科", "硕士"), item(YEARS, "tapcell", "应届生", "1-3年", "3-5年", "5年以上"),
                item(WANT_JOB, "input"), item(WANT_PAY, "input"), item("自我介绍", "textarea"));
    }

    /** q userType=employ (the job form) or interview (the resume form). */
    static Object template(Req q, State s) {
        if (s.subAuth(q) == null) return Json.tokenOutDate();
        String type = q.param("userType", "");
        if (type.equals("employ")) return Json.ok("info", jobTemplate());
        if (type.equals("interview")) return Json.ok("info", resumeTemplate());
        return Json.fail("没有这个模板");
    }

    /** The posted rows ({info:[{title, text}]}) filled into the template, or null unless each title matches and each text is given. */
    private static List<Map<String, Object>> answers(Req q, List<Map<String, Object>> template) {
        JsonObject body = q.jsonObject();
        JsonElement info = body == null ? null : body.get("info");
        if (info == null || !info.isJsonArray() || info.getAsJsonArray().size() != template.size()) return null;
        JsonArray rows = info.getAsJsonArray();
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            JsonObject o = rows.get(i).isJsonObject() ? rows.get(i).getAsJsonObject() : new JsonObject();
            String title = o.has("title") && !o.get("title").isJsonNull() ? o.get("title").getAsString() : "";
            String text = o.has("text") && !o.get("text").isJsonNull() ? o.get("text").getAsString().trim() : "";
            if (!title.equals(template.get(i).get("title")) || text.isEmpty()) return null;
            Map<String, Object> row = new LinkedHashMap<>(template.get(i));
            row.put("text", text);
            out.add(row);
        }
        return out;
    }

    private static String answer(List<Map<String, Object>> rows, String title) {
        if (rows != null) for (Map<String, Object> r : rows) if (title.equals(r.get("title"))) return (String) r.get("text");
        return "";
    }

    // ---- jobs and resumes

    /** headers longitude/latitude (the picked point); upJson the job template with each text filled. */
    static Object publishJob(Req q, State s) {
        State.SubUser u = s.subAuth(q);
        if (u == null) return Json.tokenOutDate();
        List<Map<String, Object>> rows = answers(q, jobTemplate());
        if (rows == null) return Json.fail("请将信息填写完整");
        Job j = new Job();
        j.id = s.newId();
        j.owner = u.userID;
        j.publish = State.today();
        j.lng = number(q.header("longitude"));
        j.lat = number(q.header("latitude"));
        j.info = rows;
        store(s).jobs.put(j.id, j);
        return Json.ok("message", "发布成功");
    }

    /** GET on the bare base, q userType=interview: the caller's resume, or the empty form while there is none. */
    static Object myResume(Req q, State s) {
        State.SubUser u = s.subAuth(q);
        if (u == null) return Json.tokenOutDate();
        if (!"interview".equals(q.param("userType"))) return Json.fail("没有这个接口");
        List<Map<String, Object>> rows = store(s).resumes.get(u.userID);
        return detail(rows == null ? resumeTemplate() : rows, false, false);
    }

    /** POST uploadResume (a first resume) or PUT on the bare base (an update); upJson {info:[rows]}. */
    static Object saveResume(Req q, State s, boolean update) {
        State.SubUser u = s.subAuth(q);
        if (u == null) return Json.tokenOutDate();
        Store st = store(s);
        if (update != st.resumes.containsKey(u.userID)) return Json.fail(update ? "还没有简历" : "简历已存在");
        List<Map<String, Object>> rows = answers(q, resumeTemplate());
        if (rows == null) return Json.fail("请将信息填写完整");
        st.resumes.put(u.userID, rows);
        return Json.ok("message", "保存成功");
    }

    private static Map<String, Object> detail(List<Map<String, Object>> rows, boolean collect, boolean apply) {
        List<Map<String, Object>> info = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            info.add(Json.obj("title", r.get("title"), "text", r.get("text"), "pagestyle", r.get("pagestyle"), "lists", r.get("lists")));
        }
        return Json.ok("info", Json.obj("collect", String.valueOf(collect), "apply", String.valueOf(apply), "info", info));
    }

    /** q ID = employJobID. collect/apply: the caller's, as a job seeker. */
    static Object job(Req q, State s) {
        State.SubUser u = s.subAuth(q);
        if (u == null) return Json.tokenOutDate();
        Store st = store(s);
        Job j = st.jobs.get(q.param("ID", ""));
        if (j == null) return Json.fail("职位不存在");
        return detail(j.info, ids(st.jobCollects, u).contains(j.id), ids(st.applies, u).contains(j.id));
    }

    /** q ID = the seeker's userID. collect: whether the caller, as an employer, collected it. */
    static Object resume(Req q, State s) {
        State.SubUser u = s.subAuth(q);
        if (u == null) return Json.tokenOutDate();
        Store st = store(s);
        String id = q.param("ID", "");
        List<Map<String, Object>> rows = st.resumes.get(id);
        if (rows == null) return Json.fail("简历不存在");
        return detail(rows, ids(st.resumeCollects, u).contains(id), false);
    }

    /** form ID (a job), controlType collectJob | apply. */
    static Object seekerControl(Req q, State s) {
        State.SubUser u = s.subAuth(q);
        if (u == null) return Json.tokenOutDate();
        Store st = store(s);
        String id = q.param("ID", "");
        if (!st.jobs.containsKey(id)) return Json.fail("职位不存在");
        String type = q.param("controlType", "");
        if (type.equals("collectJob")) return add(st.jobCollects, u, id, "已经收藏过了");
        if (type.equals("apply")) {
            if (!ids(st.applies, u).contains(id)) st.applications.add(new String[]{u.userID, id});
            return add(st.applies, u, id, "不能重复投递");
        }
        return Json.fail("操作类型错误");
    }

    /** form ID (a seeker's userID), controlType collectResume. */
    static Object employerControl(Req q, State s) {
        State.SubUser u = s.subAuth(q);
        if (u == null) return Json.tokenOutDate();
        Store st = store(s);
        String id = q.param("ID", "");
        if (!st.resumes.containsKey(id)) return Json.fail("简历不存在");
        if (!q.param("controlType", "").equals("collectResume")) return Json.fail("操作类型错误");
        return add(st.resumeCollects, u, id, "已经收藏过了");
    }

    private static Object add(Map<String, List<String>> sets, State.SubUser u, String id, String again) {
        List<String> ids = sets.computeIfAbsent(u.userID, k -> new ArrayList<>());
        if (ids.contains(id)) return Json.fail(again);
        ids.add(id);
        return Json.ok();
    }

    /** form ID (controlType is sent empty): takes a collect back. */
    static Object cancel(Req q, State s, Map<String, List<String>> sets) {
        State.SubUser u = s.subAuth(q);
        if (u == null) return Json.tokenOutDate();
        if (!ids(sets, u).remove(q.param("ID", ""))) return Json.fail("还没有收藏");
        return Json.ok();
    }

    // ---- lists

    /** q start, count, longitude, latitude -> HomePageBean {info{total, info:[rows]}}. */
    private static Router.Handler list(Rows rows) {
        return (q, s) -> {
            State.SubUser u = s.subAuth(q);
            if (u == null) return Json.tokenOutDate();
            Store st = store(s);
            double[] at = null;
            if (q.param("longitude") != null && q.param("latitude") != null && !q.param("longitude").isEmpty()) {
                at = new double[]{number(q.param("longitude")), number(q.param("latitude"))};
                st.points.put(u.userID, at);
            }
            List<Map<String, Object>> all = rows.rows(u, st, at);
            int start = Math.min(Math.max(0, (int) number(q.param("start"))), all.size());
            int count = q.param("count") == null ? 20 : Math.max(0, (int) number(q.param("count")));
            return Json.ok("info", Json.obj("total", all.size(), "info",
                    new ArrayList<>(all.subList(start, Math.min(all.size(), start + count)))));
        };
    }

    private static List<String> ids(Map<String, List<String>> sets, State.SubUser u) {
        List<String> ids = sets.get(u.userID);
        return ids == null ? new ArrayList<>() : ids;
    }

    private static List<String> newest(List<String> ids) {
        List<String> out = new ArrayList<>(ids);
        Collections.reverse(out);
        return out;
    }

    /** The ids' jobs that still exist, newest first. */
    private static List<Job> jobs(Store st, List<String> ids) {
        List<Job> out = new ArrayList<>();
        for (String id : ids) if (st.jobs.containsKey(id)) out.add(0, st.jobs.get(id));
        return out;
    }

    private static List<Job> own(Store st, State.SubUser u) {
        List<Job> out = new ArrayList<>();
        for (Job j : st.jobs.values()) if (j.owner.equals(u.userID)) out.add(0, j);
        return out;
    }

    /** Newest first; then nearest first when there is a point. */
    private static List<Job> sortByDistance(List<Job> jobs, double[] at) {
        Collections.reverse(jobs);
        if (at != null) jobs.sort(Comparator.comparingDouble(j -> metres(at, new double[]{j.lng, j.lat})));
        return jobs;
    }

    /** Seekers with a resume, nearest first from where each last listed; those never located last. */
    private static List<String> byDistance(Store st, double[] at) {
        List<String> ids = new ArrayList<>(st.resumes.keySet());
        Collections.reverse(ids);
        if (at != null) ids.sort(Comparator.comparingDouble(id -> st.points.containsKey(id) ? metres(at, st.points.get(id)) : Double.MAX_VALUE));
        return ids;
    }

    /** The seekers who applied to the caller's jobs, latest application first, once each. */
    private static List<String> applicants(Store st, State.SubUser u) {
        List<String> out = new ArrayList<>();
        for (String[] a : st.applications) {
            Job j = st.jobs.get(a[1]);
            if (j != null && j.owner.equals(u.userID)) {
                out.remove(a[0]);
                out.add(0, a[0]);
            }
        }
        return out;
    }

    private static List<Map<String, Object>> jobRows(Store st, List<Job> jobs) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Job j : jobs) {
            out.add(Json.obj("employJobID", j.id, "job", answer(j.info, JOB), "pay", answer(j.info, PAY),
                    "schoolName", answer(j.info, SCHOOL), "workPlace", answer(j.info, PLACE), "publish", j.publish));
        }
        return out;
    }

    private static List<Map<String, Object>> resumeRows(Store st, List<String> seekers) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : seekers) {
            List<Map<String, Object>> r = st.resumes.get(id);
            if (r == null) continue;
            out.add(Json.obj("userID", id, "image", "", "personName", answer(r, NAME), "workYear", answer(r, YEARS),
                    "bornPlace", answer(r, BORN_PLACE), "degree", answer(r, DEGREE), "born", answer(r, BORN),
                    "pay", answer(r, WANT_PAY), "job", answer(r, WANT_JOB)));
        }
        return out;
    }

    private static double number(String v) {
        try {
            return v == null ? 0 : Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Distance in metres between two {lng, lat} points. */
    private static double metres(double[] a, double[] b) {
        return Json.metres(a[1], a[0], b[1], b[0]);
    }
}

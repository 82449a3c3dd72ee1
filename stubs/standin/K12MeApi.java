// The app's stand-in server for tests and tries: one K12 (xqb) institution's page and "my" lists,
// over the records that publishXqbInfo and updateXqbInfo keep (K12Api, section "k12"). Each K12
// user's favourites are a set of record ids (section "k12collect"); deleting a record drops it
// from every set too.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class K12MeApi {

    /** K12 userID -> the ids of the records collected, oldest first. */
    public static final class Collections {
        public final Map<String, Set<String>> byUser = new LinkedHashMap<>();

        public Set<String> of(String userID) {
            return byUser.computeIfAbsent(userID, k -> new LinkedHashSet<>());
        }
    }

    private K12MeApi() {
    }

    public static Collections collections(State s) {
        return s.section("k12collect", Collections::new);
    }

    static void register(Router r) {
        r.get("/xqb/getProductDetail", K12MeApi::detail);
        r.post("/xqb/collectHandle", K12MeApi::collect);
        r.get("/xqb/xqbCollectList", K12MeApi::collectList);
        r.get("/xqb/myPublishList", K12MeApi::publishList);
        r.delete("/xqb/deleteXqb", K12MeApi::delete);
    }

    /** The K12 user of the userID/token headers, or null. */
    private static State.SubUser user(Req q, State s) {
        State.SubUser u = s.subAuth(q);
        return u != null && State.SUB_K12.equals(u.service) ? u : null;
    }

    /** query ID -> K12DetailsBean: the stored Info with _id, userID (the owner) and collectFlag. */
    static Object detail(Req q, State s) {
        State.SubUser u = user(q, s);
        if (u == null) return Json.tokenOutDate();
        K12Api.Record r = K12Api.store(s).records.get(q.param("ID", ""));
        if (r == null) return Json.fail("没有这个机构");
        JsonObject info = r.info.deepCopy();
        info.addProperty("_id", r.id);
        info.addProperty("userID", r.owner);
        info.addProperty("collectFlag", String.valueOf(collections(s).of(u.userID).contains(r.id)));
        return Json.ok("info", info);
    }

    /** form ID, controlType "collect" (adds) or "cancle" (removes). */
    static Object collect(Req q, State s) {
        State.SubUser u = user(q, s);
        if (u == null) return Json.tokenOutDate();
        String id = q.param("ID", "");
        String type = q.param("controlType", "");
        Set<String> mine = collections(s).of(u.userID);
        if (type.equals("collect")) {
            if (!K12Api.store(s).records.containsKey(id)) return Json.fail("没有这个机构");
            mine.add(id);
            return Json.ok("message", "收藏成功");
        }
        if (type.equals("cancle")) {
            if (!mine.remove(id)) return Json.fail("没有收藏这个机构");
            return Json.ok("message", "取消收藏成功");
        }
        return Json.fail("操作类型有误");
    }

    /** query controlType "collect" -> K12listBean of the caller's favourites, newest first. */
    static Object collectList(Req q, State s) {
        State.SubUser u = user(q, s);
        if (u == null) return Json.tokenOutDate();
        if (!"collect".equals(q.param("controlType"))) return Json.fail("操作类型有误");
        List<K12Api.Record> found = new ArrayList<>();
        for (String id : collections(s).of(u.userID)) {
            K12Api.Record r = K12Api.store(s).records.get(id);
            if (r != null) found.add(0, r);
        }
        return rows(found);
    }

    /** -> K12listBean of the caller's own records, in publishing order. */
    static Object publishList(Req q, State s) {
        State.SubUser u = user(q, s);
        if (u == null) return Json.tokenOutDate();
        List<K12Api.Record> found = new ArrayList<>();
        for (K12Api.Record r : K12Api.store(s).records.values()) if (r.owner.equals(u.userID)) found.add(r);
        return rows(found);
    }

    /** xqbID (form or query) -> the caller's record removed, and from every favourites set. */
    static Object delete(Req q, State s) {
        State.SubUser u = user(q, s);
        if (u == null) return Json.tokenOutDate();
        String id = q.param("xqbID", "");
        K12Api.Record r = K12Api.store(s).records.get(id);
        if (r == null) return Json.fail("没有这个机构");
        if (!r.owner.equals(u.userID)) return Json.fail("只能删除自己的机构");
        K12Api.store(s).records.remove(id);
        for (Set<String> ids : collections(s).byUser.values()) ids.remove(id);
        return Json.ok("message", "删除成功");
    }

    /** {flag, allCount, info:[{items:{ID, title, address, logoImage, courseType}}]}. */
    private static Object rows(List<K12Api.Record> records) {
        List<Object> info = new ArrayList<>();
        for (K12Api.Record r : records) {
            info.add(Json.obj("items", Json.obj("ID", r.id, "title", text(r.info, "name"),
                    "address", text(r.info, "address"), "logoImage", text(r.info, "logoImage"),
                    "courseType", r.info.get("courseType"))));
        }
        return Json.ok("allCount", info.size(), "info", info);
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}

// The app's stand-in server for tests and tries: K12 (xqb) institutions. publishXqbInfo makes one
// owned by the caller's K12 identity (xqbLogin userType "xqb"); updateXqbInfo replaces the owner's
// record. Each record keeps the "Info" object as sent, under a generated _id.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public final class K12Api {

    public static final class Record {
        public String id, owner;
        public JsonObject info;
    }

    public static final class Store {
        public final Map<String, Record> records = new LinkedHashMap<>();
    }

    private K12Api() {
    }

    public static Store store(State s) {
        return s.section("k12", Store::new);
    }

    static void register(Router r) {
        r.post("/xqb/publishXqbInfo", K12Api::publish);
        r.post("/xqb/updateXqbInfo", K12Api::update);
    }

    /** The K12 user of the userID/token headers, or null. */
    private static State.SubUser user(Req q, State s) {
        State.SubUser u = s.subAuth(q);
        return u != null && State.SUB_K12.equals(u.service) ? u : null;
    }

    /** upJson K12PublishBean without ID -> a new record. */
    static Object publish(Req q, State s) {
        State.SubUser u = user(q, s);
        if (u == null) return Json.tokenOutDate();
        JsonObject info = info(q);
        if (info == null) return Json.fail("信息填写不完整");
        Record r = new Record();
        r.id = s.newId();
        r.owner = u.userID;
        r.info = info;
        store(s).records.put(r.id, r);
        return Json.ok("message", "入驻成功", "_id", r.id);
    }

    /** upJson K12PublishBean with ID = the record's _id -> its Info replaced (owner only). */
    static Object update(Req q, State s) {
        State.SubUser u = user(q, s);
        if (u == null) return Json.tokenOutDate();
        JsonObject body = q.jsonObject();
        JsonElement id = body == null ? null : body.get("ID");
        Record r = id == null || id.isJsonNull() ? null : store(s).records.get(id.getAsString());
        if (r == null) return Json.fail("没有这个机构");
        if (!r.owner.equals(u.userID)) return Json.fail("只能修改自己的机构");
        JsonObject info = info(q);
        if (info == null) return Json.fail("信息填写不完整");
        r.info = info;
        return Json.ok("message", "修改成功");
    }

    /** The body's Info when every field the form requires is there, else null. */
    private static JsonObject info(Req q) {
        JsonObject body = q.jsonObject();
        JsonElement e = body == null ? null : body.get("Info");
        if (e == null || !e.isJsonObject()) return null;
        JsonObject info = e.getAsJsonObject();
        for (String key : new String[]{"name", "address", "linkman", "phone", "intro", "logoImage"}) {
            JsonElement v = info.get(key);
            if (v == null || v.isJsonNull() || v.getAsString().trim().isEmpty()) return null;
        }
        JsonElement ads = info.get("l_ads");
        if (ads == null || !ads.isJsonObject() || !ads.getAsJsonObject().has("l_address")) return null;
        for (String key : new String[]{"courses", "adimages", "xqbType", "courseType"}) {
            JsonElement v = info.get(key);
            if (v == null || !v.isJsonArray() || v.getAsJsonArray().size() == 0) return null;
        }
        return info;
    }
}

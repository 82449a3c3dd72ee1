// The app's stand-in server for tests and tries: the toy & picture-book section (淘玩具 / 淘绘本) on
// the toy base /smallApp. Listed items of a kind (twj toys, thb picture books) around a point, paged;
// one item with the caller's collect mark; publish and update by the owner, list (On) / delist (Off);
// collect and its cancel, calls (沟通); my four lists; the daily task (/integration). Calls carry the
// toy identity (xqbLogin) as userID/token. start() points ToyConstants.ApiUrls at this server.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves toy and picture-book HTTP routes under /smallApp, keeping items, collects, calls and
 * daily-task marks in a Store held as State's "toy" section, so each request reads and changes the
 * same shared maps. Every handler first resolves the caller through subAuth, and only a sub user
 * of the SUB_TOY_TUTOR service counts; any other caller gets tokenOutDate. Item actions go through
 * onProduct, which looks up param ID, while list routes go through mine or nearby and then page,
 * which returns start (default 0) and count (default 20, at least 1) rows plus allCount for the
 * whole list. Publish and update both parse twjInfo and location with fill, and update keeps the
 * old id, owner, publishTime and activeFlag.
 */
public final class ToyApi {
    static final String T = "/smallApp";
    /** The base ToyConstants.ApiUrls are built on in the app. */
    private static final String PRODUCTION = "https://server.example/smallApp";

    public static final class Product {
        public String id, owner, proType, title, desc, photo, name, telephone, origPrice, salePrice,
                newOldFlag, address, publishTime;
        public List<String> images = new ArrayList<>();
        public double lat, lng;
        /** "Y" while listed; anything else is delisted. */
        public String activeFlag = "Y";
    }

    public static final class Store {
        public final Map<String, Product> products = new LinkedHashMap<>();
        /** userID -> ids of the items collected, oldest first. */
        public final Map<String, Set<String>> collects = new LinkedHashMap<>();
        /** userID -> ids of the items called about (沟通), oldest first. */
        public final Map<String, Set<String>> calls = new LinkedHashMap<>();
        /** userID + "|" + task _id + "|" + day, for each daily task done. */
        public final Set<String> tasksDone = new LinkedHashSet<>();
        /** getOneTaskStatus requests answered. */
        public int taskChecks;

        public Set<String> collects(String userID) {
            return collects.computeIfAbsent(userID, k -> new LinkedHashSet<>());
        }

        public Set<String> calls(String userID) {
            return calls.computeIfAbsent(userID, k -> new LinkedHashSet<>());
        }

        int collectCount(String id) {
            int n = 0;
            for (Set<String> ids : collects.values()) if (ids.contains(id)) n++;
            return n;
        }
    }

    private ToyApi() {
    }

    public static Store store(State s) {
        return s.section("toy", Store::new);
    }

    /** A listed item as the form would publish it, owned by the given toy userID. */
    public static Product addProduct(State s, String owner, String proType, String title, double lat, double lng) {
        Product p = new Product();
        p.id = s.newId();
        p.owner = owner;
        p.proType = proType;
        p.title = title;
        p.desc = title + "，九成新";
        p.images.add(s.baseUrl + UploadApi.FILES + p.id + ".png");
        p.photo = "https://cdn.example/images/headImage/definePhoto.jpeg";
        p.name = "";
        p.telephone = "13800000000";
        p.origPrice = "100";
        p.salePrice = "30";
        p.newOldFlag = "9";
        p.address = title + "地址";
        p.lat = lat;
        p.lng = lng;
        p.publishTime = now();
        store(s).products.put(p.id, p);
        return p;
    }

    /** Points the app's ToyConstants.ApiUrls (non-final statics on the production base) at base. */
    static void pointAppAt(String base) {
        try {
            Class<?> urls = Class.forName("com.syretec.huadou.activity.toy.ToyConstants$ApiUrls");
            for (Field f : urls.getFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.getType() != String.class) continue;
                String url = (String) f.get(null);
                if (url != null && url.startsWith(PRODUCTION)) f.set(null, base + T + url.substring(PRODUCTION.length()));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("ToyConstants.ApiUrls not reachable", e);
        }
    }

    static void register(Router r) {
        r.get(T + "/twj/getProductList", ToyApi::nearby);
        r.get(T + "/twj/getProductInfo", ToyApi::info);
        r.post(T + "/twj/publishTwjInfo", ToyApi::publish);
        r.post(T + "/twj/updateTwjInfo", ToyApi::update);
        r.post(T + "/twj/customerHandle", (q, s) -> onProduct(q, s, (u, t, p) -> {
            switch (q.param("controlType", "")) {
                case "collect":
                    return t.collects(u).add(p.id) ? Json.ok("message", "收藏成功") : Json.fail("已经收藏过了");
                case "call":
                    t.calls(u).remove(p.id);
                    t.calls(u).add(p.id);
                    return Json.ok("telephone", p.telephone);
                default:
                    return Json.fail("操作类型不正确");
            }
        }));
        r.post(T + "/twj/cancelCollect", (q, s) -> onProduct(q, s, (u, t, p) ->
                t.collects(u).remove(p.id) ? Json.ok("message", "取消收藏成功") : Json.fail("没有收藏这个宝贝")));
        r.post(T + "/twj/twjUserHandle", (q, s) -> onProduct(q, s, (u, t, p) -> {
            if (!p.owner.equals(u)) return Json.fail("只能操作自己发布的宝贝");
            String type = q.param("controlType", "");
            if (!type.equals("On") && !type.equals("Off")) return Json.fail("操作类型不正确");
            p.activeFlag = type.equals("On") ? "Y" : "N";
            return Json.ok("message", type.equals("On") ? "已上架" : "已下架");
        }));
        r.get(T + "/twj/myPublishList", (q, s) -> mine(q, s, (u, t) -> owned(t, u, true)));
        r.get(T + "/twj/myNoSaleList", (q, s) -> mine(q, s, (u, t) -> owned(t, u, false)));
        r.get(T + "/twj/myCallList", (q, s) -> mine(q, s, (u, t) -> newestFirst(t.calls(u))));
        r.get(T + "/twj/twjCollectList", (q, s) -> mine(q, s, (u, t) -> newestFirst(t.collects(u))));
        r.post(T + "/integration/getOneTaskStatus", (q, s) -> onTask(q, s, (key, t) -> {
            t.taskChecks++;
            String finished = t.tasksDone.contains(key) ? "Y" : "N";
            return Json.ok("info", Json.obj("finished", finished, "intFinished", finished));
        }));
        r.post(T + "/integration/doTask", (q, s) -> onTask(q, s, (key, t) -> {
            if (!"gain".equals(q.param("controlType"))) return Json.fail("操作类型不正确");
            return t.tasksDone.add(key) ? Json.ok("message", q.param("name", "") + "完成") : Json.fail("今日任务已完成");
        }));
    }

    private interface ProductAction {
        Object run(String userID, Store t, Product p);
    }

    private interface Pick {
        Collection<String> ids(String userID, Store t);
    }

    private interface TaskAction {
        Object run(String key, Store t);
    }

    /** The toy userID of the userID/token headers, or null. */
    private static String user(Req q, State s) {
        State.SubUser u = s.subAuth(q);
        return u != null && State.SUB_TOY_TUTOR.equals(u.service) ? u.userID : null;
    }

    /** An action by a signed-in user on the item of param ID. */
    private static Object onProduct(Req q, State s, ProductAction action) {
        String u = user(q, s);
        if (u == null) return Json.tokenOutDate();
        Product p = store(s).products.get(q.param("ID", ""));
        if (p == null) return Json.fail("此宝贝信息不存在");
        return action.run(u, store(s), p);
    }

    /** A daily task of the caller, keyed by form _id and today. */
    private static Object onTask(Req q, State s, TaskAction action) {
        String u = user(q, s);
        if (u == null) return Json.tokenOutDate();
        String id = q.param("_id", "");
        if (id.isEmpty()) return Json.fail("没有这个任务");
        return action.run(u + "|" + id + "|" + State.today(), store(s));
    }

    /** Listed items of query proType, nearest to query longitude/latitude first; allCount = all matches. */
    static Object nearby(Req q, State s) {
        if (user(q, s) == null) return Json.tokenOutDate();
        double[] at;
        try {
            at = new double[]{Double.parseDouble(q.param("latitude", "")), Double.parseDouble(q.param("longitude", ""))};
        } catch (NumberFormatException e) {
            return Json.fail("经纬度不正确");
        }
        List<Product> list = new ArrayList<>();
        for (Product p : store(s).products.values()) {
            if ("Y".equals(p.activeFlag) && p.proType.equals(q.param("proType", ""))) list.add(p);
        }
        list.sort(Comparator.comparingDouble(p -> metres(at, p)));
        return page(q, s, list, at);
    }

    /** One of the caller's lists, in the order pick gives. */
    static Object mine(Req q, State s, Pick pick) {
        String u = user(q, s);
        if (u == null) return Json.tokenOutDate();
        List<Product> list = new ArrayList<>();
        for (String id : pick.ids(u, store(s))) {
            Product p = store(s).products.get(id);
            if (p != null) list.add(p);
        }
        return page(q, s, list, null);
    }

    private static List<String> owned(Store t, String u, boolean listed) {
        List<String> ids = new ArrayList<>();
        for (Product p : t.products.values()) {
            if (p.owner.equals(u) && listed == "Y".equals(p.activeFlag)) ids.add(p.id);
        }
        return newestFirst(ids);
    }

    private static List<String> newestFirst(Collection<String> ids) {
        List<String> list = new ArrayList<>(ids);
        Collections.reverse(list);
        return list;
    }

    /** ToyBean / ToyCommentListBean: allCount = the whole list; info = the page from start, count long. */
    private static Object page(Req q, State s, List<Product> list, double[] at) {
        int start = Math.max(0, number(q.param("start"), 0));
        int count = Math.max(1, number(q.param("count"), 20));
        List<Object> info = new ArrayList<>();
        for (int i = start; i < list.size() && i < start + count; i++) {
            Map<String, Object> row = fields(s, list.get(i));
            row.put("distance", at == null ? 0 : Math.round(metres(at, list.get(i))));
            info.add(row);
        }
        return Json.ok("allCount", list.size(), "info", info);
    }

    /** One item, with controlFlag "true" when the caller collected it. */
    static Object info(Req q, State s) {
        String u = user(q, s);
        if (u == null) return Json.tokenOutDate();
        Product p = store(s).products.get(q.param("ID", ""));
        if (p == null) return Json.fail("此宝贝信息不存在");
        Map<String, Object> info = fields(s, p);
        info.put("controlFlag", String.valueOf(store(s).collects(u).contains(p.id)));
        return Json.ok("info", info);
    }

    private static Map<String, Object> fields(State s, Product p) {
        List<Double> loc = new ArrayList<>();
        loc.add(p.lng);
        loc.add(p.lat);
        return Json.obj("_id", p.id, "ID", p.id, "userID", p.owner, "publishTime", p.publishTime,
                "activeFlag", p.activeFlag, "twjTitle", p.title, "twjDesc", p.desc, "twjImage", p.images,
                "mainPage", p.images.isEmpty() ? null : p.images.get(0), "photo", p.photo, "name", p.name,
                "telephone", p.telephone, "proType", p.proType, "origPrice", p.origPrice,
                "newOldFlag", p.newOldFlag, "salePrice", p.salePrice, "loc", loc, "address", p.address,
                "collectCount", store(s).collectCount(p.id));
    }

    /** A new listed item from a ToySendBean, owned by the caller. */
    static Object publish(Req q, State s) {
        String u = user(q, s);
        if (u == null) return Json.tokenOutDate();
        Product p = new Product();
        String wrong = fill(p, q.jsonObject());
        if (wrong != null) return Json.fail(wrong);
        p.id = s.newId();
        p.owner = u;
        p.publishTime = now();
        store(s).products.put(p.id, p);
        return Json.ok("message", "发布成功", "ID", p.id);
    }

    /** The owner's item of body ID changed from a ToySendBean; its listing stays as it was. */
    static Object update(Req q, State s) {
        String u = user(q, s);
        if (u == null) return Json.tokenOutDate();
        JsonObject body = q.jsonObject();
        Product old = store(s).products.get(body == null ? "" : text(body, "ID"));
        if (old == null) return Json.fail("此宝贝信息不存在");
        if (!old.owner.equals(u)) return Json.fail("只能修改自己发布的宝贝");
        Product p = new Product();
        String wrong = fill(p, body);
        if (wrong != null) return Json.fail(wrong);
        p.id = old.id;
        p.owner = u;
        p.publishTime = old.publishTime;
        p.activeFlag = old.activeFlag;
        store(s).products.put(p.id, p);
        return Json.ok("message", "修改成功");
    }

    /** Copies twjInfo{...} and location{...}; returns what is missing, or null. */
    private static String fill(Product p, JsonObject body) {
        JsonObject info = body == null ? null : object(body, "twjInfo");
        JsonObject location = body == null ? null : object(body, "location");
        if (info == null || location == null) return "信息不完整";
        p.title = text(info, "twjTitle");
        p.desc = text(info, "twjDesc");
        p.proType = text(info, "proType");
        p.origPrice = text(info, "origPrice");
        p.salePrice = text(info, "salePrice");
        p.newOldFlag = text(info, "newOldFlag");
        p.telephone = text(info, "telephone");
        p.photo = text(info, "photo");
        p.name = text(info, "name");
        JsonElement images = info.get("twjImage");
        if (images != null && images.isJsonArray()) {
            for (JsonElement e : (JsonArray) images) if (!e.isJsonNull()) p.images.add(e.getAsString());
        }
        p.address = text(location, "address");
        try {
            p.lat = Double.parseDouble(text(location, "latitude"));
            p.lng = Double.parseDouble(text(location, "longitude"));
        } catch (NumberFormatException e) {
            return "请选择宝贝的位置";
        }
        if (p.title.isEmpty() || p.desc.isEmpty() || p.images.isEmpty() || p.address.isEmpty()
                || p.salePrice.isEmpty() || p.origPrice.isEmpty() || p.telephone.isEmpty()) return "信息不完整";
        if (!p.proType.equals("twj") && !p.proType.equals("thb")) return "请选择宝贝的分类";
        return null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** Distance in metres from {lat, lng}. */
    private static double metres(double[] at, Product p) {
        return Json.metres(at[0], at[1], p.lat, p.lng);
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
}

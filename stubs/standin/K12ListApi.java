// The app's stand-in server for tests and tries: the K12 home list (getProductList): the
// institutions that publishXqbInfo stores (K12Api, section "k12"), by category, nearest first, paged,
// with their distance from the point the app sends.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class K12ListApi {

    private K12ListApi() {
    }

    static void register(Router r) {
        r.get("/xqb/getProductList", K12ListApi::getProductList);
    }

    /**
     * headers userID, token (K12, from xqbLogin userType "xqb"); query start, count, xqbType
     * ("all" = every category), longitude, latitude -> K12listBean; distance in whole metres.
     */
    static Object getProductList(Req q, State s) {
        State.SubUser u = s.subAuth(q);
        if (u == null || !State.SUB_K12.equals(u.service)) return Json.tokenOutDate();
        double lng, lat;
        try {
            lng = Double.parseDouble(q.param("longitude", "").trim());
            lat = Double.parseDouble(q.param("latitude", "").trim());
        } catch (NumberFormatException e) {
            return Json.fail("位置信息有误");
        }
        String type = q.param("xqbType", "all");
        List<Object[]> found = new ArrayList<>();
        for (K12Api.Record r : K12Api.store(s).records.values()) {
            JsonObject info = r.info;
            if (!type.equals("all") && !contains(info.getAsJsonArray("xqbType"), type)) continue;
            JsonObject ads = info.getAsJsonObject("l_ads");
            int distance = (int) Math.round(Json.metres(lat, lng, ads.get("lat").getAsDouble(), ads.get("lng").getAsDouble()));
            found.add(new Object[]{distance, r});
        }
        found.sort(Comparator.comparingInt(o -> (Integer) o[0]));
        List<Object> page = new ArrayList<>();
        for (Object[] o : HomeApi.page(found, q)) {
            K12Api.Record r = (K12Api.Record) o[1];
            JsonObject info = r.info;
            page.add(Json.obj("distance", o[0], "items", Json.obj("ID", r.id,
                    "title", text(info, "name"), "address", text(info, "address"), "logoImage", text(info, "logoImage"),
                    "courseType", info.get("courseType"))));
        }
        return Json.ok("allCount", found.size(), "info", page);
    }

    private static boolean contains(JsonArray a, String v) {
        if (a != null) for (JsonElement e : a) if (!e.isJsonNull() && e.getAsString().equals(v)) return true;
        return false;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

}

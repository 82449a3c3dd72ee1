// The app's stand-in server for tests and tries: AMap's POI search (v3 place/around and
// place/text), which the served search SDK reaches through AmapRoute. Replies are computed from the
// small table of places below: by keyword, by distance around a point, page by page.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class PoiSearchService {

    /** One place: name, address, province, city, district, longitude, latitude (GCJ-02). */
    static final class Place {
        final String id, name, address, province, city, district;
        final double lng, lat;

        Place(String id, String name, String address, String province, String city, String district,
              double lng, double lat) {
            this.id = id;
            this.name = name;
            this.address = address;
            this.province = province;
            this.city = city;
            this.district = district;
            this.lng = lng;
            this.lat = lat;
        }
    }

    private static final List<Place> PLACES = new ArrayList<>();

    private static void add(String name, String address, String province, String city, String district,
                            double lng, double lat) {
        PLACES.add(new Place(String.format("B0FFS%05d", PLACES.size() + 1), name, address, province, city,
                district, lng, lat));
    }

    static {
        String bj = "北京市";
        add("北京市百货大楼", "王府井大街255号", bj, bj, "东城区", 116.411329, 39.914220);
        add("北京apm", "王府井大街138号", bj, bj, "东城区", 116.411758, 39.914961);
        add("王府井书店", "王府井大街218号", bj, bj, "东城区", 116.411050, 39.912870);
        add("王府井小吃街", "王府井大街西侧", bj, bj, "东城区", 116.410480, 39.912500);
        add("东方新天地", "东长安街1号东方广场", bj, bj, "东城区", 116.413870, 39.909640);
        add("北京饭店", "东长安街33号", bj, bj, "东城区", 116.409480, 39.909560);
        add("王府井天主堂", "王府井大街74号", bj, bj, "东城区", 116.411760, 39.917000);
        add("工美大厦", "王府井大街200号", bj, bj, "东城区", 116.411200, 39.913300);
        add("北京王府井希尔顿酒店", "王府井东街8号", bj, bj, "东城区", 116.413800, 39.914500);
        add("王府井外文书店", "王府井大街235号", bj, bj, "东城区", 116.411300, 39.913800);
        add("好友世界商场", "王府井大街西侧", bj, bj, "东城区", 116.410700, 39.911800);
        add("北京东方君悦大酒店", "东长安街1号东方广场", bj, bj, "东城区", 116.414400, 39.909800);
        add("王府井步行街", "王府井大街", bj, bj, "东城区", 116.411400, 39.912000);
        add("利生体育商厦", "王府井大街201号", bj, bj, "东城区", 116.411600, 39.911300);
        add("中国照相馆", "王府井大街180号", bj, bj, "东城区", 116.410900, 39.911600);
        add("吴裕泰茶庄(王府井店)", "王府井大街186号", bj, bj, "东城区", 116.411000, 39.913600);
        add("全聚德(王府井店)", "帅府园胡同9号", bj, bj, "东城区", 116.414000, 39.913200);
        add("北京协和医院(东单院区)", "帅府园1号", bj, bj, "东城区", 116.416300, 39.913000);
        add("王府半岛酒店", "金鱼胡同8号", bj, bj, "东城区", 116.414200, 39.915300);
        add("东单公园", "东单北大街与崇文门内大街交叉口", bj, bj, "东城区", 116.417500, 39.907500);
        add("天安门", "东长安街", bj, bj, "东城区", 116.397499, 39.908722);
        add("故宫博物院", "景山前街4号", bj, bj, "东城区", 116.397026, 39.918058);
        add("天安门广场", "东长安街", bj, bj, "东城区", 116.397755, 39.903182);
        add("颐和园", "新建宫门路19号", bj, bj, "海淀区", 116.275179, 39.999617);
        add("北京南站", "永外大街车站路12号", bj, bj, "丰台区", 116.378517, 39.865246);
        String sh = "上海市";
        add("东方明珠广播电视塔", "世纪大道1号", sh, sh, "浦东新区", 121.499740, 31.239853);
        add("外滩", "中山东一路", sh, sh, "黄浦区", 121.490317, 31.236305);
        add("上海博物馆", "人民大道201号", sh, sh, "黄浦区", 121.475540, 31.228220);
        add("广州塔", "阅江西路222号", "广东省", "广州市", "海珠区", 113.324520, 23.106520);
        add("深圳湾公园", "滨海大道", "广东省", "深圳市", "南山区", 113.943370, 22.517250);
        add("西湖风景名胜区", "龙井路1号", "浙江省", "杭州市", "西湖区", 120.141100, 30.246900);
        add("宽窄巷子", "金河路口", "四川省", "成都市", "青羊区", 104.053700, 30.663800);
        add("大雁塔", "雁塔路", "陕西省", "西安市", "雁塔区", 108.964100, 34.219700);
        add("夫子庙", "贡院街", "江苏省", "南京市", "秦淮区", 118.788600, 32.020800);
    }

    private PoiSearchService() {
    }

    static void register(Router r) {
        r.any("/v3/place/around", PoiSearchService::around);
        r.any("/v3/place/text", PoiSearchService::text);
    }

    /** location "lng,lat", radius (m), optional keywords; nearest first. */
    static Object around(Req q, State s) {
        // No key parameter is read here, so a request without one still gets places, unlike AMap,
        // which answers a missing or invalid key with an error status.
        String[] at = q.param("location", "").split(",");
        if (at.length != 2) return invalid();
        double lng = Double.parseDouble(at[0]), lat = Double.parseDouble(at[1]);
        int radius = Integer.parseInt(q.param("radius", "3000"));
        List<Object[]> hits = new ArrayList<>();
        for (Place p : PLACES) {
            double d = Json.metres(lat, lng, p.lat, p.lng);
            if (d <= radius && matches(p, q.param("keywords", ""))) hits.add(new Object[]{p, d});
        }
        hits.sort(Comparator.comparingDouble(h -> (Double) h[1]));
        return page(q, hits);
    }

    /** keywords (required), optional city (limited to it with citylimit=true); table order. */
    static Object text(Req q, State s) {
        String keywords = q.param("keywords", ""), city = q.param("city", "");
        if (keywords.isEmpty()) return invalid();
        boolean limit = "true".equals(q.param("citylimit")) && !city.isEmpty();
        List<Object[]> hits = new ArrayList<>();
        for (Place p : PLACES) {
            if (matches(p, keywords) && (!limit || p.city.startsWith(city) || p.district.startsWith(city))) {
                hits.add(new Object[]{p, null});
            }
        }
        return page(q, hits);
    }

    /** Any of the "|"-separated words in the name, address, city or district. */
    private static boolean matches(Place p, String keywords) {
        // Only keywords filter the places in this stub; a types parameter is ignored, unlike AMap,
        // where types also narrows both the around and the text search by POI category.
        if (keywords.trim().isEmpty()) return true;
        for (String k : keywords.split("\\|")) {
            k = k.trim();
            if (!k.isEmpty() && (p.name.contains(k) || p.address.contains(k) || p.city.contains(k)
                    || p.district.contains(k))) return true;
        }
        return false;
    }

    /** offset = page size (AMap's default 20), page counted from 1. */
    private static Map<String, Object> page(Req q, List<Object[]> hits) {
        int size = Integer.parseInt(q.param("offset", "20")), page = Integer.parseInt(q.param("page", "1"));
        List<Object> pois = new ArrayList<>();
        for (int i = (page - 1) * size; i >= 0 && i < hits.size() && i < page * size; i++) {
            Place p = (Place) hits.get(i)[0];
            // The type and typecode fields are always empty in this stub, unlike AMap, which fills
            // in each POI's category name and category code.
            pois.add(Json.obj("id", p.id, "name", p.name, "type", "", "typecode", "", "address", p.address,
                    "location", p.lng + "," + p.lat, "pname", p.province, "cityname", p.city, "adname", p.district,
                    "distance", hits.get(i)[1] == null ? "" : String.valueOf(Math.round((Double) hits.get(i)[1]))));
        }
        return Json.obj("status", "1", "count", String.valueOf(hits.size()), "info", "OK", "infocode", "10000",
                "suggestion", Json.obj("keywords", new ArrayList<>(), "cities", new ArrayList<>()), "pois", pois);
    }

    private static Map<String, Object> invalid() {
        return Json.obj("status", "0", "info", "INVALID_PARAMS", "infocode", "20000");
    }

}

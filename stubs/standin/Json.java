// The app's stand-in server for tests and tries: JSON helpers (replies are plain maps and lists).
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Json {
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Json() {
    }

    /** An object from key/value pairs, in order; null values are left out. */
    public static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) m.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return m;
    }

    /** {"flag":"success", ...kv}. */
    public static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = obj("flag", "success");
        m.putAll(obj(kv));
        return m;
    }

    /** {"flag":"fail","message":message, ...kv}. */
    public static Map<String, Object> fail(String message, Object... kv) {
        Map<String, Object> m = obj("flag", "fail", "message", message);
        m.putAll(obj(kv));
        return m;
    }

    /** The reply to a userID/token pair the server did not issue (or no longer honours). */
    public static Map<String, Object> tokenOutDate() {
        return fail("tokenOutDate");
    }

    public static String write(Object o) {
        return GSON.toJson(o);
    }

    /** Great-circle distance in metres between two points given as latitude, longitude. */
    public static double metres(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}

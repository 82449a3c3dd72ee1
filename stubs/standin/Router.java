// The app's stand-in server for tests and tries: method + path -> handler. A section registers its
// handlers from its own file (see CoreApi.register); paths are matched exactly, or by prefix when
// registered with a trailing "*". Method "*" matches any method.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Router {

    public interface Handler {
        /** Returns a Reply, or any other value, which is sent as JSON with HTTP 200. */
        Object handle(Req req, State state) throws Exception;
    }

    private final Map<String, Handler> exact = new LinkedHashMap<>();
    private final List<String[]> prefixKeys = new ArrayList<>();
    private final List<Handler> prefixHandlers = new ArrayList<>();

    public Router route(String method, String path, Handler h) {
        if (path.endsWith("*")) {
            prefixKeys.add(new String[]{method, path.substring(0, path.length() - 1)});
            prefixHandlers.add(h);
        } else {
            exact.put(method + " " + path, h);
        }
        return this;
    }

    public Router get(String path, Handler h) { return route("GET", path, h); }
    public Router post(String path, Handler h) { return route("POST", path, h); }
    public Router put(String path, Handler h) { return route("PUT", path, h); }
    public Router delete(String path, Handler h) { return route("DELETE", path, h); }
    public Router any(String path, Handler h) { return route("*", path, h); }

    /** The handler for a request, or null. */
    public Handler find(String method, String path) {
        Handler h = exact.get(method + " " + path);
        if (h == null) h = exact.get("* " + path);
        if (h != null) return h;
        int best = -1;
        for (int i = 0; i < prefixKeys.size(); i++) {
            String[] k = prefixKeys.get(i);
            if ((k[0].equals(method) || k[0].equals("*")) && path.startsWith(k[1])
                    && (best < 0 || k[1].length() > prefixKeys.get(best)[1].length())) best = i;
        }
        return best < 0 ? null : prefixHandlers.get(best);
    }
}

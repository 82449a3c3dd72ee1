// The app's stand-in server for tests and tries: one parsed request. Query parameters, url-encoded
// and multipart form fields, uploaded files and a JSON body are all read here, whatever the method.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class Req {
    public final String method;
    /** The decoded path, "/" when empty. */
    public final String path;
    public final Map<String, String> query;
    /** Url-encoded or multipart text fields. */
    public final Map<String, String> form = new LinkedHashMap<>();
    /** Multipart file parts by form name. */
    public final Map<String, Multipart.Part> files = new LinkedHashMap<>();
    public final Headers headers;
    public final byte[] body;
    /** The body parsed as JSON when it is JSON (by type, or by its first character); else null. */
    public final JsonElement json;
    /** "http://127.0.0.1:PORT" of this server. */
    public final String base;

    Req(String method, String rawPath, String rawQuery, Headers headers, byte[] body, String base) {
        this.method = method;
        this.path = rawPath == null || rawPath.isEmpty() ? "/" : rawPath;
        this.query = rawQuery == null ? new LinkedHashMap<>() : decodeForm(rawQuery);
        this.headers = headers;
        this.body = body;
        this.base = base;
        String type = headers.getFirst("Content-Type");
        String lower = type == null ? "" : type.toLowerCase(Locale.ROOT);
        JsonElement parsed = null;
        if (lower.startsWith("multipart/")) {
            String boundary = Multipart.boundary(type);
            if (boundary != null) {
                for (Multipart.Part p : Multipart.parse(body, boundary)) {
                    if (p.filename != null) files.putIfAbsent(p.name, p);
                    else form.putIfAbsent(p.name, p.text());
                }
            }
        } else if (lower.startsWith("application/x-www-form-urlencoded")) {
            form.putAll(decodeForm(text()));
        } else if (body.length > 0) {
            String t = text().trim();
            if (lower.contains("json") || t.startsWith("{") || t.startsWith("[")) {
                try {
                    parsed = JsonParser.parseString(t);
                } catch (RuntimeException ignored) {
                    // not JSON after all: left to the handler as text()
                }
            }
        }
        this.json = parsed;
    }

    /** A form field, else a query parameter, else null. */
    public String param(String name) {
        String v = form.get(name);
        return v != null ? v : query.get(name);
    }

    /** param(name), or def when absent. */
    public String param(String name, String def) {
        String v = param(name);
        return v == null ? def : v;
    }

    public String header(String name) {
        return headers.getFirst(name);
    }

    /** The first uploaded file: the part named name, else any file part; null if none. */
    public Multipart.Part file(String name) {
        Multipart.Part p = files.get(name);
        return p != null || files.isEmpty() ? p : files.values().iterator().next();
    }

    /** The JSON body as an object, or null. */
    public JsonObject jsonObject() {
        return json != null && json.isJsonObject() ? json.getAsJsonObject() : null;
    }

    /** The JSON body read into a class (for example one of the app's beans), or null. */
    public <T> T body(Class<T> type) {
        return json == null ? null : Json.GSON.fromJson(json, type);
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    static Map<String, String> decodeForm(String s) {
        if (s == null || s.isEmpty()) return new LinkedHashMap<>();
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            m.putIfAbsent(k, v);
        }
        return m;
    }

    @Override
    public String toString() {
        return method + " " + path + " query=" + query + " form=" + form + " files=" + Collections.unmodifiableSet(files.keySet())
                + (json != null ? " json=" + json : "");
    }
}

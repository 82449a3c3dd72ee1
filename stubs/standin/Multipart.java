// The app's stand-in server for tests and tries: a small multipart/form-data parser.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Multipart {

    /** One part: its form name, its filename (null for a plain field), its type and bytes. */
    public static final class Part {
        public final String name;
        public final String filename;
        public final String contentType;
        public final byte[] bytes;

        Part(String name, String filename, String contentType, byte[] bytes) {
            this.name = name;
            this.filename = filename;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        public String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    private Multipart() {
    }

    /** The boundary parameter of a multipart Content-Type, or null. */
    public static String boundary(String contentType) {
        String b = headerParams(contentType).get("boundary");
        return b == null || b.isEmpty() ? null : b;
    }

    public static List<Part> parse(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int p = pos + delim.length;
            if (p + 1 < body.length && body[p] == '-' && body[p + 1] == '-') break; // closing delimiter
            p = skipLine(body, p);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), p);
            if (headerEnd < 0) break;
            String headerText = new String(body, p, headerEnd - p, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), contentStart);
            if (next < 0) break;
            byte[] content = new byte[next - contentStart];
            System.arraycopy(body, contentStart, content, 0, content.length);
            String disposition = null, type = null;
            for (String line : headerText.split("\r\n")) {
                int c = line.indexOf(':');
                if (c < 0) continue;
                String key = line.substring(0, c).trim().toLowerCase(Locale.ROOT);
                if (key.equals("content-disposition")) disposition = line.substring(c + 1).trim();
                else if (key.equals("content-type")) type = line.substring(c + 1).trim();
            }
            Map<String, String> dp = headerParams(disposition == null ? "" : disposition);
            if (dp.containsKey("name")) parts.add(new Part(dp.get("name"), dp.get("filename"), type, content));
            pos = next + 2;
        }
        return parts;
    }

    /** The ;-separated key=value parameters of a header value; quoted values are unquoted. */
    static Map<String, String> headerParams(String value) {
        Map<String, String> m = new LinkedHashMap<>();
        if (value == null) return m;
        int i = 0, n = value.length();
        while (i < n) {
            int semi = value.indexOf(';', i);
            if (semi < 0) break;
            i = semi + 1;
            while (i < n && value.charAt(i) == ' ') i++;
            int eq = value.indexOf('=', i);
            if (eq < 0) break;
            String key = value.substring(i, eq).trim().toLowerCase(Locale.ROOT);
            i = eq + 1;
            StringBuilder v = new StringBuilder();
            if (i < n && value.charAt(i) == '"') {
                i++;
                while (i < n && value.charAt(i) != '"') {
                    if (value.charAt(i) == '\\' && i + 1 < n) i++;
                    v.append(value.charAt(i++));
                }
                i++;
            } else {
                while (i < n && value.charAt(i) != ';') v.append(value.charAt(i++));
            }
            m.put(key, v.toString().trim());
        }
        return m;
    }

    private static int skipLine(byte[] b, int p) {
        while (p < b.length && b[p] != '\n') p++;
        return p + 1;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}

// The app's stand-in server for tests and tries: image uploads (multipart, part "imageFile") on
// /2/smallAppUpload/i and the toy base's /smallApp/2/smallAppUpload/i, answered with {"url"} on
// this server, and GET /uploads/<id><ext> serving the stored bytes back. No auth is needed.
package standin;

import java.net.URLConnection;

final class UploadApi {
    static final String FILES = "/uploads/";

    private UploadApi() {
    }

    static void register(Router r) {
        r.post("/2/smallAppUpload/i", UploadApi::upload);
        r.post("/smallApp/2/smallAppUpload/i", UploadApi::upload);
        r.get(FILES + "*", UploadApi::serve);
    }

    static Object upload(Req q, State s) {
        Multipart.Part p = q.file("imageFile");
        if (p == null) return Reply.json(400, Json.fail("没有收到图片"));
        String name = p.filename == null || p.filename.isEmpty() ? "image" : p.filename;
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 && name.length() - dot <= 6 ? name.substring(dot).toLowerCase().replaceAll("[^.a-z0-9]", "") : "";
        String type = p.contentType;
        if (type == null || type.isEmpty() || type.startsWith("application/octet-stream")) {
            String guess = URLConnection.guessContentTypeFromName("x" + ext);
            type = guess != null ? guess : "application/octet-stream";
        }
        State.Upload u = new State.Upload();
        u.id = s.newId() + ext;
        u.filename = name;
        u.contentType = type;
        u.bytes = p.bytes;
        u.uploaderID = q.header("userID");
        u.url = s.baseUrl + FILES + u.id;
        s.uploads.put(u.id, u);
        return Json.obj("flag", "success", "url", u.url);
    }

    static Object serve(Req q, State s) {
        State.Upload u = s.uploads.get(q.path.substring(FILES.length()));
        if (u == null) return Reply.json(404, Json.fail("没有这个文件"));
        return Reply.bytes(u.contentType, u.bytes);
    }
}

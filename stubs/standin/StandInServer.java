// The app's stand-in server for tests and tries: an in-memory replacement of the app's backend on
// 127.0.0.1 (com.sun.net.httpserver), started in-process. start() also sets the system property
// "huadou.server" that base/ApiConfig reads once, so start it before ApiConfig is first touched.
// Each section registers its handlers in its own file (see ROUTES below); state lives in State.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public final class StandInServer {
    private static final Object LOCK = new Object();
    private static HttpServer server;
    private static String base;
    private static State state;
    private static final Router ROUTER = new Router();
    /** While true every request is answered 503, as when the service cannot be reached; reset() clears it. */
    public static volatile boolean down;

    static {
        CoreApi.register(ROUTER);
        UploadApi.register(ROUTER);
        CoinsApi.register(ROUTER);
        HomeApi.register(ROUTER);
        AuctionApi.register(ROUTER);
        K12ListApi.register(ROUTER);
        RecruitApi.register(ROUTER);
        PoiSearchService.register(ROUTER);
        KinderApi.register(ROUTER);
        K12Api.register(ROUTER);
        K12MeApi.register(ROUTER);
        ZjjApi.register(ROUTER);
        ToyApi.register(ROUTER);
    }

    private StandInServer() {
    }

    /**
     * Starts the server once (per class loader); returns "http://127.0.0.1:PORT". Also routes the
     * AMap search SDK's place searches here (AmapRoute) and points the toy base here (ToyApi).
     */
    public static String start() {
        synchronized (LOCK) {
            if (server == null) {
                try {
                    HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
                    s.createContext("/", StandInServer::exchange);
                    s.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "stand-in-server");
                        t.setDaemon(true);
                        return t;
                    }));
                    // Started from a daemon thread so that its dispatcher thread is a daemon too and
                    // never keeps a test JVM alive.
                    Thread starter = new Thread(s::start, "stand-in-start");
                    starter.setDaemon(true);
                    starter.start();
                    starter.join();
                    server = s;
                    base = "http://127.0.0.1:" + s.getAddress().getPort();
                    state = new State(base);
                    System.out.println("[stand-in] server on " + base);
                } catch (IOException | InterruptedException e) {
                    throw new IllegalStateException("stand-in server did not start", e);
                }
            }
            System.setProperty("huadou.server", base);
            ToyApi.pointAppAt(base);
            AmapRoute.install(base);
            return base;
        }
    }

    /** For a handler: lets other requests run (the store is released) for up to ms. */
    static void pause(long ms) throws InterruptedException {
        synchronized (LOCK) {
            LOCK.wait(ms);
        }
    }

    /** Forgets all accounts, codes, tokens, leaves, sub-users, uploads and section records. */
    public static void reset() {
        synchronized (LOCK) {
            if (base != null) state = new State(base);
            down = false;
        }
    }

    /** The base url, or null before start(). */
    public static String baseUrl() {
        return base;
    }

    /** The store itself (starts the server if needed). Hold no reference across reset(). */
    public static State state() {
        start();
        synchronized (LOCK) {
            return state;
        }
    }

    /** The last verification code issued for a phone (any codeType), or null. */
    public static String lastCode(String phone) {
        synchronized (LOCK) {
            return state == null ? null : state.lastCodes.get(phone);
        }
    }

    /** The live code of a phone for one codeType ("login", "regist", "resetPwd"), or null. */
    public static String lastCode(String phone, String codeType) {
        synchronized (LOCK) {
            return state == null ? null : state.codes.get(phone + "|" + codeType);
        }
    }

    /** The account of a phone (or of a main userID), or null. */
    public static State.Account account(String phoneOrUserId) {
        synchronized (LOCK) {
            if (state == null) return null;
            State.Account a = state.accountsByPhone.get(phoneOrUserId);
            return a != null ? a : state.accountsById.get(phoneOrUserId);
        }
    }

    /** The leaves of an account (by phone or userID); 0 when unknown. */
    public static int leaves(String phoneOrUserId) {
        State.Account a = account(phoneOrUserId);
        return a == null ? 0 : a.leaves;
    }

    /**
     * An account made directly (no code needed), already holding a token, as a test's signed-in
     * user: put its userID/token/inviteCode/telephone/name into UserSession. The password is stored
     * as util/SignUtils.buildSignature(password), as the app sends it. An existing phone is returned
     * as it is (with a token issued if it had none).
     */
    public static State.Account seedAccount(String phone, String name, String password) {
        start();
        synchronized (LOCK) {
            State.Account a = state.accountsByPhone.get(phone);
            if (a == null) a = state.createAccount(phone, name,
                    com.syretec.huadou.util.SignUtils.buildSignature(password), null);
            if (a.token == null) state.issueToken(a);
            return a;
        }
    }

    /** The sub user an account has in a service (State.SUB_*), or null before its first login there. */
    public static State.SubUser subUser(String phoneOrUserId, String service) {
        State.Account a = account(phoneOrUserId);
        synchronized (LOCK) {
            return a == null ? null : state.subUsers.get(a.userID + "|" + service);
        }
    }

    /** The bytes stored behind an upload url, or null. */
    public static byte[] uploaded(String url) {
        synchronized (LOCK) {
            if (state == null || url == null) return null;
            for (State.Upload u : state.uploads.values()) if (u.url.equals(url)) return u.bytes;
            return null;
        }
    }

    private static void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            Req req = new Req(ex.getRequestMethod().toUpperCase(), ex.getRequestURI().getPath(),
                    ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), body, base);
            Router.Handler h = ROUTER.find(req.method.equals("HEAD") ? "GET" : req.method, req.path);
            if (down) {
                reply = Reply.json(503, Json.fail("服务暂时不可用"));
            } else if (h == null) {
                reply = Reply.json(404, Json.fail("没有这个接口: " + req.method + " " + req.path));
            } else {
                Object out;
                synchronized (LOCK) {
                    out = h.handle(req, state);
                }
                reply = out instanceof Reply ? (Reply) out : Reply.json(200, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(500, Json.fail("服务器错误: " + e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status, head || reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(reply.body);
        }
    }
}

// The app's stand-in server for tests and tries: the home page (notice, leaves, 华豆, rank, the
// leaderboard, a reward due, the version on offer), its slides and their pages, the task list, the
// leaves history and the recharge records, on the COIN base. Also the seeded pictures (/images/...):
// a plain PNG per name, so that the slides and the auction goods have something to show.
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

public final class HomeApi {
    private static final String P = "/2/xddCoin/";
    static final String IMAGES = "/images/";
    static final String PAGES = "/activity/page/";
    /** Rows of the home leaderboard. */
    static final int BOARD = 10;

    /** A home slide; an empty region field matches every request. */
    public static final class Slide {
        public String id, name, imageUrl, targetType, targetUrl, shareUrl;
        public String provinces = "", city = "", area = "";
    }

    /** The home page's content: the notice and the slides. */
    public static final class Home {
        public String notice = "欢迎来到华豆：做任务得叶子，叶子可参加竞拍。";
        public final List<Slide> slides = new ArrayList<>();

        Home(State s) {
            addSlide(s, this, "新人任务");
            addSlide(s, this, "叶子竞拍");
        }
    }

    private HomeApi() {
    }

    static void register(Router r) {
        r.get(P + "getHomeDate", HomeApi::getHomeDate);
        r.get("/activity/getNewSlideLists", HomeApi::getNewSlideLists);
        r.get(PAGES + "*", HomeApi::page);
        r.get(IMAGES + "*", HomeApi::image);
        r.get(P + "getMyTask", HomeApi::getMyTask);
        r.get(P + "getMyHarvest", HomeApi::getMyHarvest);
        r.get(P + "getPrepaidPhoneRecord", HomeApi::getPrepaidPhoneRecord);
    }

    public static Home home(State s) {
        return s.section("home", () -> new Home(s));
    }

    /** Adds a slide whose page (and share link) is served here under its name. */
    public static Slide addSlide(State s, Home h, String name) {
        Slide sl = new Slide();
        sl.id = s.newId();
        sl.name = name;
        sl.imageUrl = imageUrl(s, "slide-" + sl.id);
        sl.targetType = "httpData";
        sl.targetUrl = s.baseUrl + PAGES + sl.id;
        sl.shareUrl = sl.targetUrl;
        h.slides.add(sl);
        return sl;
    }

    /** The url of a seeded picture. */
    public static String imageUrl(State s, String name) {
        return s.baseUrl + IMAGES + name + ".png";
    }

    /** Accounts by leaves, most first; equal leaves keep the order of sign-up. */
    static List<State.Account> board(State s) {
        List<State.Account> all = new ArrayList<>(s.accountsById.values());
        all.sort(Comparator.comparingInt((State.Account a) -> -a.leaves));
        return all;
    }

    /**
     * headers userID, token -> MainInfoBean. The daily login reward is paid here too when a day
     * has turned since the last one (a user who stays signed in), and returned once as task.
     */
    static Object getHomeDate(Req q, State s) {
        State.Account a = s.auth(q);
        if (a == null) return Json.tokenOutDate();
        State.Task paid = s.payDailyLogin(a);
        List<State.Account> board = board(s);
        List<Object> list = new ArrayList<>();
        for (State.Account b : board.subList(0, Math.min(BOARD, board.size()))) {
            list.add(Json.obj("name", b.name, "leavesTotal", b.leaves));
        }
        CoinsApi.Release rel = CoinsApi.release(s);
        return Json.ok("notice", home(s).notice, "leavesTotal", a.leaves,
                "totalCoin", CoinsApi.coins(s).totalCoin(a.userID), "ranking", board.indexOf(a) + 1, "list", list,
                "task", paid == null ? null : Json.obj("name", paid.name, "leaves", paid.leaves),
                "androidVersion", rel.versionCode, "androidDownloadUrl", rel.url(),
                "androidMessage", rel.message, "androidVersionName", rel.versionName);
    }

    /** query provinces, city, area (empty = any) -> ActivityBean {flag, info[slides]}. */
    static Object getNewSlideLists(Req q, State s) {
        if (s.auth(q) == null) return Json.tokenOutDate();
        List<Object> info = new ArrayList<>();
        for (Slide sl : home(s).slides) {
            if (fits(sl.provinces, q.param("provinces")) && fits(sl.city, q.param("city")) && fits(sl.area, q.param("area"))) {
                info.add(Json.obj("imageUrl", sl.imageUrl, "name", sl.name, "targetType", sl.targetType,
                        "targetUrl", sl.targetUrl, "shareUrl", sl.shareUrl));
            }
        }
        return Json.ok("info", info);
    }

    private static boolean fits(String own, String asked) {
        return own.isEmpty() || asked == null || asked.isEmpty() || own.equals(asked);
    }

    /** A slide's web page. */
    static Object page(Req q, State s) {
        String id = q.path.substring(PAGES.length());
        for (Slide sl : home(s).slides) {
            if (sl.id.equals(id)) {
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + sl.name
                        + "</title></head><body><h1>" + sl.name + "</h1></body></html>";
                return Reply.bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        }
        return Reply.json(404, Json.fail("没有这个页面"));
    }

    /** A plain 320×160 PNG whose colour follows its name. */
    static Object image(Req q, State s) throws IOException {
        String name = q.path.substring(IMAGES.length());
        BufferedImage img = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.35f, 0.9f));
        g.fillRect(0, 0, 320, 160);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return Reply.bytes("image/png", out.toByteArray());
    }

    /** headers userID, token -> TaskInfoBean: every task with its leaves and "true"/"false" finish. */
    static Object getMyTask(Req q, State s) {
        State.Account a = s.auth(q);
        if (a == null) return Json.tokenOutDate();
        List<Object> task = new ArrayList<>();
        for (State.Task t : State.TASKS) {
            boolean done = t.taskID.equals(State.LOGIN_TASK) ? State.today().equals(a.lastRewardDay) : a.doneTasks.contains(t.taskID);
            task.add(Json.obj("taskID", t.taskID, "leaves", t.leaves, "finish", String.valueOf(done)));
        }
        return Json.ok("task", task);
    }

    /** headers userID, token; query start, count -> MyleavesInfoBean, newest first. */
    static Object getMyHarvest(Req q, State s) {
        State.Account a = s.auth(q);
        if (a == null) return Json.tokenOutDate();
        List<State.LeafEntry> all = new ArrayList<>(a.ledger);
        Collections.reverse(all);
        List<Object> info = new ArrayList<>();
        for (State.LeafEntry e : page(all, q)) {
            Date d = new Date(e.time);
            info.add(Json.obj("name", e.name, "leaves", e.leaves,
                    "controlTimeYYD", new SimpleDateFormat("yyyy-MM-dd").format(d),
                    "controlTimeHMS", new SimpleDateFormat("HH:mm:ss").format(d)));
        }
        return Json.ok("leavesTotal", a.leaves, "allCount", all.size(), "info", info);
    }

    /** headers userID, token; query start, count -> MyOrdersBean: the paid 华豆 orders, newest first. */
    static Object getPrepaidPhoneRecord(Req q, State s) {
        State.Account a = s.auth(q);
        if (a == null) return Json.tokenOutDate();
        List<CoinsApi.Order> paid = new ArrayList<>();
        for (CoinsApi.Order o : CoinsApi.orders(s, a.userID)) if (o.paid) paid.add(o);
        Collections.reverse(paid);
        List<Object> info = new ArrayList<>();
        for (CoinsApi.Order o : page(paid, q)) {
            info.add(Json.obj("subject", o.subject, "outTradeId", o.outTradeId,
                    "createAt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(o.createAt)),
                    "chinaCoinNum", o.chinaCoinNum, "amount", String.format("%.2f", o.amount)));
        }
        return Json.ok("allCount", paid.size(), "info", info);
    }

    /** The page of a list that query start (held so far) and count (page size, 20 if absent) ask for. */
    static <T> List<T> page(List<T> all, Req q) {
        int start = number(q.param("start"), 0), count = number(q.param("count"), 20);
        if (start < 0 || start >= all.size() || count <= 0) return new ArrayList<>();
        return new ArrayList<>(all.subList(start, Math.min(all.size(), start + count)));
    }

    static int number(String v, int def) {
        try {
            return v == null ? def : (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}

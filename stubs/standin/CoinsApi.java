// The app's stand-in server for tests and tries: 华豆 (coins) and their payment, the 金融服务 page
// and the update package. Coins: a stock for sale, a rate (¥ per 华豆) and a ceiling per user; an
// order is made by wxPay (or aliPay/encrypt) and stays unpaid: no payment service answers here.
// Only wxNotify(), called by a test in the payment service's place, marks an order paid; queryOrder
// then reports it. The update package is served at Release.url().
package standin;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CoinsApi {
    private static final String P = "/2/xddCoin/";
    static final String DOWNLOAD = "/download/huadou.apk";

    public static final class Coins {
        /** 华豆 still for sale (all users). */
        public int remainingBeans = 1000;
        /** ¥ per 华豆. */
        public int exchangeRate = 2;
        /** The most 华豆 one user may hold. */
        public int ceiling = 100;
        /** userID -> 华豆 held. */
        public final Map<String, Integer> totalCoin = new LinkedHashMap<>();
        /** outTradeId -> order, oldest first. */
        public final Map<String, Order> orders = new LinkedHashMap<>();

        public int totalCoin(String userID) {
            return totalCoin.getOrDefault(userID, 0);
        }
    }

    public static final class Order {
        public String outTradeId, nonce_str, prepayId, owner, subject, body, payWay;
        public int chinaCoinNum;
        public double amount;
        public long createAt;
        /** Set once the payment service reported it paid. */
        public boolean paid;
    }

    /** The update package that the home page's version check offers. */
    public static final class Release {
        public int versionCode = 1110;
        public String versionName = "1.1.0";
        public String message = "";
        public byte[] apk;
        final String base;

        Release(String base) {
            this.base = base;
            StringBuilder b = new StringBuilder();
            while (b.length() < 40 * 1024) b.append("huadou ").append(versionName).append('\n');
            apk = b.toString().getBytes(StandardCharsets.UTF_8);
        }

        public String url() {
            return base + DOWNLOAD;
        }
    }

    private CoinsApi() {
    }

    static void register(Router r) {
        r.get(P + "getMyAssets", CoinsApi::getMyAssets);
        r.get(P + "wxPay", (q, s) -> order(q, s, "微信支付"));
        r.post("/wxPay/queryOrder", CoinsApi::queryOrder);
        r.get(P + "aliPay/encrypt", (q, s) -> order(q, s, "支付宝支付"));
        r.post("/aliPay/authRedirect", CoinsApi::authRedirect);
        r.get("/h5Interface/helpOtherRepayment", CoinsApi::helpOtherRepayment);
        r.get(DOWNLOAD, (q, s) -> Reply.bytes("application/vnd.android.package-archive", release(s).apk));
    }

    public static Coins coins(State s) {
        return s.section("coins", Coins::new);
    }

    public static Release release(State s) {
        return s.section("release", () -> new Release(s.baseUrl));
    }

    /** The user's orders, oldest first. */
    public static List<Order> orders(State s, String userID) {
        List<Order> list = new ArrayList<>();
        for (Order o : coins(s).orders.values()) if (o.owner.equals(userID)) list.add(o);
        return list;
    }

    /**
     * What the payment service tells the server once the user really paid: the order is paid and
     * its 华豆 move from the stock to the user, once. False for an unknown or already paid order.
     */
    public static boolean wxNotify(State s, String outTradeId) {
        Coins c = coins(s);
        Order o = c.orders.get(outTradeId);
        if (o == null || o.paid) return false;
        o.paid = true;
        c.remainingBeans -= o.chinaCoinNum;
        c.totalCoin.put(o.owner, c.totalCoin(o.owner) + o.chinaCoinNum);
        return true;
    }

    /** headers userID, token -> MyAssetsBean. */
    static Object getMyAssets(Req q, State s) {
        State.Account a = s.auth(q);
        if (a == null) return Json.tokenOutDate();
        Coins c = coins(s);
        return Json.ok("totalCoin", c.totalCoin(a.userID), "remainingBeans", c.remainingBeans,
                "ceiling", c.ceiling, "exchangeRate", c.exchangeRate);
    }

    /**
     * query chinaCoinNum, subject, body, amount -> an unpaid order: WXBean.result for WeChat, the
     * unsigned order string req_data for Alipay. The count must fit the stock and the user's
     * ceiling, and the amount must be count × rate.
     */
    static Object order(Req q, State s, String payWay) {
        State.Account a = s.auth(q);
        if (a == null) return Json.tokenOutDate();
        Coins c = coins(s);
        int n;
        double amount;
        try {
            n = Integer.parseInt(q.param("chinaCoinNum", "").trim());
            amount = Double.parseDouble(q.param("amount", "").trim());
        } catch (NumberFormatException e) {
            return Json.fail("请填写购买数量");
        }
        if (n <= 0) return Json.fail("请填写购买数量");
        if (n > c.remainingBeans) return Json.fail("华豆库存不足");
        if (c.totalCoin(a.userID) + n > c.ceiling) return Json.fail("超出购买数量");
        if (Math.abs(amount - (double) n * c.exchangeRate) > 0.001) return Json.fail("金额不正确");
        Order o = new Order();
        o.outTradeId = s.newId();
        o.nonce_str = s.newToken();
        o.prepayId = "wx" + s.newId();
        o.owner = a.userID;
        o.subject = q.param("subject", "");
        o.body = q.param("body", "");
        o.payWay = payWay;
        o.chinaCoinNum = n;
        o.amount = amount;
        o.createAt = System.currentTimeMillis();
        c.orders.put(o.outTradeId, o);
        if (payWay.equals("支付宝支付")) {
            return Json.ok("req_data", "out_trade_no=" + o.outTradeId + "&subject=" + o.subject
                    + "&total_amount=" + yuan(amount));
        }
        return Json.ok("result", Json.obj("prepayId", o.prepayId, "nonce_str", o.nonce_str,
                "package_value", "Sign=WXPay", "time_stamp", (int) (o.createAt / 1000), "outTradeId", o.outTradeId));
    }

    /** form nonce_str, out_trade_no -> WXCheckBean: return_code SUCCESS once paid, else NOTPAY. */
    static Object queryOrder(Req q, State s) {
        State.Account a = s.auth(q);
        if (a == null) return Json.tokenOutDate();
        Order o = coins(s).orders.get(q.param("out_trade_no", ""));
        if (o == null || !o.owner.equals(a.userID) || !o.nonce_str.equals(q.param("nonce_str"))) {
            return Json.fail("订单不存在");
        }
        return Json.ok("return_code", o.paid ? "SUCCESS" : "NOTPAY", "outTradeId", o.outTradeId,
                "time", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(o.createAt)),
                "total_fee", yuan(o.amount));
    }

    /**
     * JSON {"result": the Alipay result text} -> the order's state. What a client reports pays
     * nothing: only the payment service's notice would.
     */
    static Object authRedirect(Req q, State s) {
        State.Account a = s.auth(q);
        if (a == null) return Json.tokenOutDate();
        com.google.gson.JsonObject body = q.jsonObject();
        String result = body == null || !body.has("result") || body.get("result").isJsonNull() ? "" : body.get("result").getAsString();
        for (Order o : orders(s, a.userID)) {
            if (!result.isEmpty() && result.contains(o.outTradeId)) {
                return Json.ok("trade_status", o.paid ? "TRADE_SUCCESS" : "WAIT_BUYER_PAY");
            }
        }
        return Json.fail("订单不存在");
    }

    /** The 金融服务 page (seeded content; the web view sends no session). */
    static Object helpOtherRepayment(Req q, State s) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>金融服务</title></head>"
                + "<body><h1>金融服务</h1><p>帮他人还款</p></body></html>";
        return Reply.bytes("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String yuan(double amount) {
        return String.format("%.2f", amount);
    }
}

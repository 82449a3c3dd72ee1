// The app's stand-in server for tests and tries: auctions priced in leaves (竞拍), on the COIN base.
// The goods are seeded (the app has no call that makes them). A bid freezes its leaves: the first
// bid on an item is the price sent, a later one raises the current price by the price sent. The
// leader who raises pays only the difference; an outbid user's frozen leaves become refundable
// (退还 moves them back). Once an item's time is over it is settled (by dealwithbidding, or on any
// auction call): the leader wins a prize to claim with an address within CLAIM_DAYS, and the
// winning leaves are spent.
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AuctionApi {
    public static final String LIVE = "live", REFUNDABLE = "refundable", SPENT = "spent", REFUNDED = "refunded";
    public static final long DAY = 24L * 60 * 60 * 1000;
    public static final int CLAIM_DAYS = 7;

    public static final class Goods {
        public String id, name, detail, imageUrl;
        public int openingBid;
        public long overdueTime;
        public boolean settled;
    }

    public static final class Bid {
        public String goodsId, userID, name, telephone;
        public int price;
        public long time;
    }

    /** Leaves a user has frozen on one item; state LIVE, REFUNDABLE, SPENT (won) or REFUNDED. */
    public static final class Freeze {
        public String goodsId, userID, state = LIVE;
        public int leaves;
    }

    /** The prize of a settled item; winType noReceive, yesReceive or failure. */
    public static final class Prize {
        public String goodsId, userID, winType = "noReceive", name, telephone, address;
        public long failureTime;
    }

    public static final class Store {
        public String billingBanner;
        public final Map<String, Goods> goods = new LinkedHashMap<>();
        public final List<Bid> bids = new ArrayList<>();
        public final List<Freeze> freezes = new ArrayList<>();
        public final List<Prize> prizes = new ArrayList<>();

        Store(State s) {
            billingBanner = HomeApi.imageUrl(s, "auction-banner");
            long now = System.currentTimeMillis();
            addGoods(s, this, "保温水杯", "不锈钢保温杯，500毫升。", 100, now + DAY);
            addGoods(s, this, "儿童绘本套装", "经典绘本十册。", 300, now + 3 * DAY);
            addGoods(s, this, "益智积木", "大颗粒积木一盒。", 200, now - DAY);
        }
    }

    private AuctionApi() {
    }

    static void register(Router r) {
        r.get("/bidding/getBiddingList", AuctionApi::getBiddingList);
        r.get("/bidding/getBiddingDetail", AuctionApi::getBiddingDetail);
        r.post("/bidding/postBiddingPrice", AuctionApi::postBiddingPrice);
        r.post("/2/bidding/dealwithbidding", AuctionApi::dealwithbidding);
        r.get("/2/bidding/getMybiddingPrize", AuctionApi::getMybiddingPrize);
        r.post("/2/bidding/receivebiddingPrize", AuctionApi::receivebiddingPrize);
        r.get("/2/bidding/returnLeaves", AuctionApi::returnLeaves);
        r.post("/2/bidding/refundLeaves", AuctionApi::refundLeaves);
    }

    public static Store store(State s) {
        return s.section("auction", () -> new Store(s));
    }

    /** Adds an item on sale until overdueTime (epoch ms), with a seeded picture. */
    public static Goods addGoods(State s, Store st, String name, String detail, int openingBid, long overdueTime) {
        Goods g = new Goods();
        g.id = s.newId();
        g.name = name;
        g.detail = detail;
        g.imageUrl = HomeApi.imageUrl(s, "goods-" + g.id);
        g.openingBid = openingBid;
        g.overdueTime = overdueTime;
        st.goods.put(g.id, g);
        return g;
    }

    static boolean running(Goods g) {
        return System.currentTimeMillis() < g.overdueTime;
    }

    /** The bids on an item, highest first (the first is the leader). */
    static List<Bid> bids(Store st, Goods g) {
        List<Bid> list = new ArrayList<>();
        for (Bid b : st.bids) if (b.goodsId.equals(g.id)) list.add(b);
        list.sort(Comparator.comparingInt((Bid b) -> -b.price));
        return list;
    }

    static int currentBid(Store st, Goods g) {
        List<Bid> bids = bids(st, g);
        return bids.isEmpty() ? g.openingBid : bids.get(0).price;
    }

    static Freeze liveFreeze(Store st, Goods g, String userID) {
        for (Freeze f : st.freezes) {
            if (f.goodsId.equals(g.id) && f.userID.equals(userID) && f.state.equals(LIVE)) return f;
        }
        return null;
    }

    /** Settles every item whose time is over; prizes not claimed in time fail. */
    static int settle(State s) {
        Store st = store(s);
        int settled = 0;
        for (Goods g : st.goods.values()) {
            if (g.settled || running(g)) continue;
            g.settled = true;
            settled++;
            List<Bid> bids = bids(st, g);
            String winner = bids.isEmpty() ? null : bids.get(0).userID;
            for (Freeze f : st.freezes) {
                if (f.goodsId.equals(g.id) && f.state.equals(LIVE)) f.state = f.userID.equals(winner) ? SPENT : REFUNDABLE;
            }
            if (winner != null) {
                Prize p = new Prize();
                p.goodsId = g.id;
                p.userID = winner;
                p.failureTime = g.overdueTime + CLAIM_DAYS * DAY;
                st.prizes.add(p);
            }
        }
        long now = System.currentTimeMillis();
        for (Prize p : st.prizes) if (p.winType.equals("noReceive") && now > p.failureTime) p.winType = "failure";
        return settled;
    }

    /** headers userID, token -> AuctionListBean: running items by end time, then the ended ones. */
    static Object getBiddingList(Req q, State s) {
        if (s.auth(q) == null) return Json.tokenOutDate();
        settle(s);
        Store st = store(s);
        List<Goods> all = new ArrayList<>(st.goods.values());
        all.sort(Comparator.comparing((Goods g) -> !running(g)).thenComparingLong(g -> running(g) ? g.overdueTime : -g.overdueTime));
        List<Object> list = new ArrayList<>();
        for (Goods g : all) {
            list.add(Json.obj("_id", g.id, "name", g.name, "imageUrl", g.imageUrl, "overdueTime", g.overdueTime,
                    "goodsStatus", running(g) ? "ing" : "end"));
        }
        return Json.ok("billingBanner", st.billingBanner, "list", list);
    }

    /** headers userID, token; query _id -> AuctionDetailBean. */
    static Object getBiddingDetail(Req q, State s) {
        State.Account a = s.auth(q);
        if (a == null) return Json.tokenOutDate();
        settle(s);
        Store st = store(s);
        Goods g = st.goods.get(q.param("_id", ""));
        if (g == null) return Json.fail("没有这个竞拍");
        int myBid = 0;
        List<Object> bidList = new ArrayList<>();
        for (Bid b : bids(st, g)) {
            if (b.userID.equals(a.userID)) myBid = Math.max(myBid, b.price);
            bidList.add(Json.obj("telephone", b.telephone, "price", b.price));
        }
        return Json.ok("myBid", myBid, "bidList", bidList, "goods", Json.obj("imageUrl", g.imageUrl, "name", g.name,
                "detail", g.detail, "goodsStatus", running(g) ? "ing" : "end", "overdueTime", g.overdueTime,
                "currentBid", currentBid(st, g), "openingBid", String.valueOf(g.openingBid)));
    }

    /**
     * headers userID, token; form _id, name, telephone, price -> AuctionMeBean. With no bid yet the
     * new bid is price, else the current price + price; it must beat the current price. Leaves
     * short of what it freezes: bidStatus notEnough.
     */
    static Object postBiddingPrice(Req q, State s) {
        State.Account a = s.auth(q);
        if (a == null) return Json.tokenOutDate();
        settle(s);
        Store st = store(s);
        Goods g = st.goods.get(q.param("_id", ""));
        if (g == null) return Json.fail("没有这个竞拍");
        if (!running(g)) return Json.fail("竞拍已结束");
        int price = HomeApi.number(q.param("price"), 0);
        if (price <= 0) return Json.fail("出价不正确");
        List<Bid> bids = bids(st, g);
        int current = currentBid(st, g);
        int bid = bids.isEmpty() ? price : current + price;
        if (bid <= current) return Json.fail("出价需高于当前价" + current + "叶子");
        String leader = bids.isEmpty() ? null : bids.get(0).userID;
        Freeze mine = liveFreeze(st, g, a.userID);
        int need = bid - (mine == null ? 0 : mine.leaves);
        if (a.leaves < need) {
            return Json.fail("叶子不足：本次出价需冻结" + need + "叶子，您现有" + a.leaves + "叶子", "bidStatus", "notEnough");
        }
        if (leader != null && !leader.equals(a.userID)) {
            Freeze outbid = liveFreeze(st, g, leader);
            if (outbid != null) outbid.state = REFUNDABLE;
        }
        if (mine == null) {
            mine = new Freeze();
            mine.goodsId = g.id;
            mine.userID = a.userID;
            st.freezes.add(mine);
        }
        mine.leaves = bid;
        a.addLeaves("竞拍冻结：" + g.name, -need);
        Bid b = new Bid();
        b.goodsId = g.id;
        b.userID = a.userID;
        b.name = a.name;
        b.telephone = a.telephone;
        b.price = bid;
        b.time = System.currentTimeMillis();
        st.bids.add(b);
        return Json.ok("message", "竞价成功", "bidStatus", "success");
    }

    /** headers userID, token -> settles the items whose time is over. */
    static Object dealwithbidding(Req q, State s) {
        if (s.auth(q) == null) return Json.tokenOutDate();
        return Json.ok("settled", settle(s));
    }

    /** headers userID, token -> AuctionMeListBean: the user's prizes, newest first. */
    static Object getMybiddingPrize(Req q, State s) {
        State.Account a = s.auth(q);
        if (a == null) return Json.tokenOutDate();
        settle(s);
        Store st = store(s);
        List<Object> list = new ArrayList<>();
        for (int i = st.prizes.size() - 1; i >= 0; i--) {
            Prize p = st.prizes.get(i);
            if (!p.userID.equals(a.userID)) continue;
            Goods g = st.goods.get(p.goodsId);
            list.add(Json.obj("goodsID", p.goodsId, "goodsTitle", g.name, "goodsImage", g.imageUrl,
                    "winType", p.winType, "failureTime", p.failureTime));
        }
        return Json.ok("list", list);
    }

    /** headers userID, token; form _id (goodsID), name, telephone, address -> StateBean. */
    static Object receivebiddingPrize(Req q, State s) {
        State.Account a = s.auth(q);
        if (a == null) return Json.tokenOutDate();
        settle(s);
        String name = q.param("name", "").trim(), phone = q.param("telephone", "").trim(), address = q.param("address", "").trim();
        if (name.isEmpty() || phone.isEmpty() || address.isEmpty()) return Json.fail("请填写完整的收货信息");
        for (Prize p : store(s).prizes) {
            if (!p.userID.equals(a.userID) || !p.goodsId.equals(q.param("_id", ""))) continue;
            if (p.winType.equals("failure")) return Json.fail("领取已过期");
            if (p.winType.equals("yesReceive")) return Json.fail("奖品已领取");
            p.name = name;
            p.telephone = phone;
            p.address = address;
            p.winType = "yesReceive";
            return Json.ok("message", "提交成功");
        }
        return Json.fail("没有这个奖品");
    }

    /** headers userID, token -> ReturnLeavesStateBean: refundable, live and total frozen leaves. */
    static Object returnLeaves(Req q, State s) {
        State.Account a = s.auth(q);
        if (a == null) return Json.tokenOutDate();
        settle(s);
        int yes = 0, not = 0;
        for (Freeze f : store(s).freezes) {
            if (!f.userID.equals(a.userID)) continue;
            if (f.state.equals(REFUNDABLE)) yes += f.leaves;
            else if (f.state.equals(LIVE)) not += f.leaves;
        }
        return Json.ok("yesFreeze", yes, "notFreeze", not, "freeze", yes + not);
    }

    /** headers userID, token; form leaves -> StateBean: that many refundable leaves back. */
    static Object refundLeaves(Req q, State s) {
        State.Account a = s.auth(q);
        if (a == null) return Json.tokenOutDate();
        settle(s);
        int n = HomeApi.number(q.param("leaves"), 0);
        List<Freeze> refundable = new ArrayList<>();
        int yes = 0;
        for (Freeze f : store(s).freezes) {
            if (f.userID.equals(a.userID) && f.state.equals(REFUNDABLE)) {
                refundable.add(f);
                yes += f.leaves;
            }
        }
        if (n <= 0) return Json.fail("退还数量不正确");
        if (n > yes) return Json.fail("可退还的叶子只有" + yes + "叶子");
        int left = n;
        for (Freeze f : refundable) {
            int take = Math.min(left, f.leaves);
            f.leaves -= take;
            left -= take;
            if (f.leaves == 0) f.state = REFUNDED;
            if (left == 0) break;
        }
        a.addLeaves("竞拍退还", n);
        return Json.ok("message", "退还成功");
    }
}

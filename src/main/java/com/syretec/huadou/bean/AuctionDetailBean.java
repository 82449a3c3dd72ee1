package com.syretec.huadou.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Detail of one auction: the goods, the user's own bid and the bid list.
 */
public class AuctionDetailBean implements Serializable {

    public String flag;
    public int myBid;
    public Goods goods;
    public ArrayList<Bid> bidList;

    public static class Goods implements Serializable {
        public String imageUrl;
        public String name;
        public String detail;
        public String goodsStatus;
        /**
         * Epoch milliseconds.
         */
        public long overdueTime;
        public int currentBid;
        /**
         * A String, unlike currentBid and price, so parse it before comparing it with them.
         */
        public String openingBid;
    }

    public static class Bid implements Serializable {
        /**
         * At least 11 characters: the caller masks it with substring(7, 11).
         */
        public String telephone;
        public int price;
    }
}

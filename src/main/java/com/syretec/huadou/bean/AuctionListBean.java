/*
 * Reply data only: a status flag, one billing banner string and the goods list. Nothing here fills
 * or checks the fields, so any of them may be null after parsing.
 */
package com.syretec.huadou.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Auction goods list.
 */
public class AuctionListBean implements Serializable {

    public String flag;
    public String billingBanner;
    public ArrayList<Goods> list;

    public static class Goods implements Serializable {
        public String _id;
        public String name;
        public String imageUrl;
        /**
         * "ing" while running.
         */
        public String goodsStatus;
        /**
         * Epoch milliseconds.
         */
        public long overdueTime;
    }
}

/*
 * Reply data only: a flag and the won items. Each item names its goods by ID, image and title,
 * with a win state and a failureTime.
 */
package com.syretec.huadou.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The user's won auction prizes.
 */
public class AuctionMeListBean implements Serializable {

    public String flag;
    public ArrayList<Info> list;

    public static class Info implements Serializable {
        public String goodsID;
        public String goodsImage;
        public String goodsTitle;
        /**
         * noReceive, yesReceive or failure.
         */
        public String winType;
        public long failureTime;
    }
}

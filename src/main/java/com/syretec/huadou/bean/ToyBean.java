/*
 * Carries a paged list of items for sale: totals, a flag, and for each item its text, image list,
 * prices kept as strings, contact details, location and a collect count.
 */
package com.syretec.huadou.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ToyBean implements Serializable{

    public int total;
    public int allCount;
    public ArrayList<Info> info;
    public String flag;

    public static class Info implements Serializable {
        public String _id;
        public String ID;
        public String userID;
        public String publishTime;
        public String activeFlag;
        public String twjTitle;
        public String twjDesc;
        public ArrayList<String> twjImage;//图片列表
        public String mainPage;
        public String photo;
        public String proType;
        public String origPrice;//原价
        public String newOldFlag;
        public String salePrice;//卖价
        public String name;
        public String telephone;
        /**
         * Untyped list, so its elements have no compile-time type and readers must cast them.
         */
        public ArrayList loc;
        public String address;
        public int collectCount;
        public double distance;
    }
}

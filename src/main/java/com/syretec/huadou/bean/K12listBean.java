/*
 * Reply data only: allCount beside one page in info. Each entry wraps the product fields in items,
 * next to its distance.
 */
package com.syretec.huadou.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * K12 product list (all, mine, collected), paged.
 */
public class K12listBean implements Serializable {

    public String flag;
    public String message;
    public int allCount;
    public ArrayList<Info> info;

    public static class Info implements Serializable {
        public Items items;
        /**
         * In metres.
         */
        public int distance;
    }

    public static class Items implements Serializable {
        /**
         * Upper-case ID here, unlike _id in K12DetailsBean.Info.
         */
        public String ID;
        public String title;
        public String address;
        public String logoImage;
        public ArrayList<String> courseType;
    }
}

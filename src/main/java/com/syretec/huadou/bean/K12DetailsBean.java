package com.syretec.huadou.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * K12 product detail. Passed whole in an Intent to the edit screen, so every nested type is
 * Serializable.
 */
public class K12DetailsBean implements Serializable {

    public String flag;
    public Info info;

    public static class Info implements Serializable {
        public String _id;
        public String userID;
        public String name;
        public String address;
        public String linkman;
        public String phone;
        public String intro;
        public String logoImage;
        /**
         * "true" / "false".
         */
        public String collectFlag;
        public ArrayList<String> adimages;
        public ArrayList<Courses> courses;
        /**
         * The key is "l_ads". K12PublishBean.Ads has the same fields but is a different class.
         */
        public Ads l_ads;
    }

    public static class Ads implements Serializable {
        public String l_address;
        public double lat;
        public double lng;
    }
}

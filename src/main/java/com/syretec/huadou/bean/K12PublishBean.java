package com.syretec.huadou.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Outgoing K12 product. The payload goes under the capitalised key "Info"; ID is set on update
 * only.
 */
public class K12PublishBean implements Serializable {

    public String ID;
    /**
     * The field has the same name as its type. Inside this class, "Info" in an expression means
     * the field, not the nested class.
     */
    public Info Info;

    public static class Info implements Serializable {
        public String name;
        public String address;
        public String linkman;
        public String phone;
        public String intro;
        public String logoImage;
        public Ads l_ads;
        public ArrayList<String> xqbType;
        public ArrayList<String> courseType;
        /**
         * Starts empty rather than null, so images can be added without a check.
         */
        public ArrayList<String> adimages = new ArrayList<>();
        /**
         * Starts null, unlike adimages, so create the list before adding courses.
         */
        public ArrayList<Courses> courses;
    }

    public static class Ads implements Serializable {
        public String l_address;
        public double lat;
        public double lng;
    }
}

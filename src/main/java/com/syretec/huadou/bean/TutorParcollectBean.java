/*
 * Holds a list of collected tutor postings, each an owner id plus an item block with profile data
 * and class requirements.
 */
package com.syretec.huadou.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TutorParcollectBean implements Serializable {

    public String flag;
    public ArrayList<Info> info;

    public static class Info implements Serializable{
        public String userID;
        public Items items;
    }

    public static class Items implements Serializable{
        public String ID;
        public String userID;
        public String image;
        public String name;
        public String university;
        /**
         * Reuses the four-field requirement type nested in TutorDeParBean.
         */
        public ArrayList<TutorDeParBean.TutorRequireBean> classRequire;

    }

}

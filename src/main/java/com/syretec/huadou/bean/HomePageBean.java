/*
 * Mirrors the nested reply: the outer info object holds total and a second info array, so a row is
 * reached as bean.info.info.get(i).
 */
package com.syretec.huadou.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Recruitment lists: {"info":{"total":N,"info":[...]}}.
 */
public class HomePageBean implements Serializable {

    public Infos info;

    public static class Infos implements Serializable {
        public int total;
        public ArrayList<Info> info;

        /**
         * Job fields (job, pay, schoolName, workPlace) and person fields (personName, workYear,
         * degree, born) share one row type. Any field missing from a row stays null.
         */
        public static class Info implements Serializable {
            public String job;
            public String pay;
            public String schoolName;
            public String workPlace;
            public String publish;
            /**
             * A path, appended to the host.
             */
            public String image;
            public String personName;
            public String workYear;
            public String bornPlace;
            public String degree;
            public String born;
            public String employJobID;
            public String userID;
        }
    }
}

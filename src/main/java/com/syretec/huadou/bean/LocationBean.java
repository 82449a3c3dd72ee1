package com.syretec.huadou.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * School list reply (nearby, favourites, recent, mine, enrolled).
 */
public class LocationBean implements Serializable {

    public int total;
    public ArrayList<Subjects> subjects;

    public static class Subjects implements Serializable {
        public String id;
        public String cover;
        /**
         * "Y" means verified.
         */
        public String authStatus;
        public String title;
        /**
         * In metres.
         */
        public int distance;
        public int look;
        /**
         * Average score as a double. SchoolDetileBean.Stars carries its starScrous as a String.
         */
        public double starScrous;
    }
}

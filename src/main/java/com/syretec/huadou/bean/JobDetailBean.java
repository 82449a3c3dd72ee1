package com.syretec.huadou.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Job or resume detail. Info is also passed in an Intent and sent back as a request body.
 */
public class JobDetailBean implements Serializable {

    public Info info;

    public static class Info implements Serializable {
        /**
         * "true" when collected.
         */
        public String collect;
        /**
         * "true" when applied.
         */
        public String apply;
        /**
         * Info holds a list that is also named info. Each row is one titled field, drawn according
         * to its pagestyle.
         */
        public ArrayList<MyInfo> info;
    }

    public static class MyInfo implements Serializable {
        public String title;
        /**
         * input, tapcell, datapick or textarea.
         */
        public String pagestyle;
        public String text;
        public ArrayList<String> lists;
    }
}

package com.syretec.huadou.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Slide list of the kindergarten section.
 */
public class ADBean implements Serializable {

    public String flag;
    /**
     * Field names are the reply's keys, so renaming one leaves it unfilled.
     */
    public ArrayList<Info> info;

    public static class Info implements Serializable {
        public String imageUrl;
        /**
         * Only "app" opens the in-app details screen.
         */
        public String targetType;
        public ArrayList<String> imageArr;
    }
}

/*
 * Reply data only. Besides the page in info and allCount, it carries the user's leavesTotal, and
 * each entry keeps its time in two strings, controlTimeYYD and controlTimeHMS.
 */
package com.syretec.huadou.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Leaves history, paged.
 */
public class MyleavesInfoBean implements Serializable {

    public String flag;
    public String message;
    public int leavesTotal;
    public int allCount;
    public ArrayList<Info> info;

    public static class Info implements Serializable {
        public int leaves;
        public String name;
        public String controlTimeYYD;
        public String controlTimeHMS;
    }
}

package com.syretec.huadou.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Home page data: version info, notice, the user's totals and the ranking list.
 */
public class MainInfoBean implements Serializable {

    public String flag;
    public String message;
    public String notice;
    /**
     * An int, so it can be compared numerically. androidVersionName is the text form.
     */
    public int androidVersion;
    public String androidDownloadUrl;
    public String androidMessage;
    public String androidVersionName;
    public int leavesTotal;
    public int totalCoin;
    public int ranking;
    /**
     * Null when no task reward is due.
     */
    public Task task;
    /**
     * The ranking rows, each with a name and that user's leavesTotal.
     */
    public ArrayList<Lists> list;

    public static class Task implements Serializable {
        public String name;
        public int leaves;
    }

    public static class Lists implements Serializable {
        public String name;
        public int leavesTotal;
    }
}

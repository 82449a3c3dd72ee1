/*
 * Reply data only: a page in info beside allCount. Each record keeps amount and createAt as
 * strings but the coin count chinaCoinNum as an int.
 */
package com.syretec.huadou.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Recharge records, paged.
 */
public class MyOrdersBean implements Serializable {

    public String flag;
    public String message;
    public int allCount;
    public ArrayList<Info> info;

    public static class Info implements Serializable {
        public String subject;
        public String outTradeId;
        public String createAt;
        public int chinaCoinNum;
        public String amount;
    }
}

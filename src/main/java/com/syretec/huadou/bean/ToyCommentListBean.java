/*
 * Holds a count and a list of short entries with id, owner, time, title, main page and the two
 * prices as strings.
 */
package com.syretec.huadou.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ToyCommentListBean implements Serializable{

    public String flag;
    public int allCount;
    public ArrayList<Info> info;
    public class Info implements Serializable{
        public String _id;
        public String ID;
        public String userID;
        public String publishTime;
        public String twjTitle;
        public String mainPage;
        public String origPrice;//原价
        public String salePrice;//卖价
    }
}

/*
 * Holds one item's full detail under a flag, with the fields of a list entry plus a control flag
 * and coordinates typed as Double.
 */
package com.syretec.huadou.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ToyCommentDetailBean implements Serializable{

    public String flag;
    public Info info;

    /**
     * Non-static inner class, so each instance belongs to an enclosing ToyCommentDetailBean and
     * cannot be built without one.
     */
    public class Info implements Serializable{
        public String _id;
        public String ID;
        public String userID;
        public String publishTime;
        public String activeFlag;
        public String twjTitle;
        public String twjDesc;
        public ArrayList<String> twjImage;//图片列表
        public String photo;
        public String proType;
        public String origPrice;//原价
        public String newOldFlag;
        public String salePrice;//卖价
        public String name;
        public String telephone;
        public ArrayList<Double> loc;
        public String address;
        public int collectCount;
        public double distance;
        public String controlFlag;
    }

}

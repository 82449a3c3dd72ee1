package com.syretec.huadou.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * School detail reply. Passed whole in an Intent, so it and its nested type are Serializable.
 */
public class SchoolDetileBean implements Serializable {

    /**
     * This is the reply type. SchoolDetailBean is the outgoing payload.
     */
    public String name;
    public String address;
    public String telephone;
    public String des;
    public String enrollmentInfo;
    public String cover;
    public ArrayList<String> banners;
    public ArrayList<String> works;
    public boolean isFavourite;
    public boolean isStar;
    public boolean ifEnroll;
    public Stars starObj;

    /**
     * Not bean.StarObj: here the overall score starScrous is a String that goes to setText.
     */
    public static class Stars implements Serializable {
        public int star1Scrous;
        public int star2Scrous;
        public int star3Scrous;
        public int star4Scrous;
        public String starScrous;
        public int personNum;
    }
}

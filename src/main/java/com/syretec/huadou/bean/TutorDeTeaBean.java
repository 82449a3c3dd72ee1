/*
 * Holds one teacher's detail: a flag, a user id and an info block. The info block has contact
 * data, location, follower count, search items and a ten-field list of class requirements.
 */
package com.syretec.huadou.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TutorDeTeaBean implements Serializable {

    public String flag;
    public Info info;
    /**
     * Same type as info and differing only in case, so either may carry the payload and readers
     * should check both.
     */
    public Info Info;
    public String userID;

    public static class Info implements Serializable{
        public String _id;
        public String userID;
        public String jobType;
        public String name;
        public String iconpath;
        public String phone;
        public String gender;
        public Location location;
        public int fansCount;
        public String attentionFlag;
        public ArrayList<TutorSearchBean> searchItem;
        public ArrayList<TutorRequireBean> classRequire;
    }

    //地点
    public static class Location implements Serializable{
        public double lat;
        public double lng;
        public String city;
        public String zoon;

    }

    //招聘要求
    public static class TutorRequireBean implements Serializable{
        public String grade;
        public String course;
        public String timeForClass;
        public String cost;

        /**
         * These fields extend the four-field requirement shape used elsewhere with cycle, remark,
         * gender, age and teaching mode.
         */
        public String timeCycle;
        public String remark;
        public String gender;
        public String genderRequire;
        public String age;
        public String teachMode;
    }
}

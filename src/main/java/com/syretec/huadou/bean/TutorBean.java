/*
 * Holds a paged list of tutor entries. Each entry has an owner, a location list, an integer
 * distance and an item block with profile fields and class requirements.
 */
package com.syretec.huadou.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TutorBean implements Serializable{

    public String flag;
    public int total;
    public int allCount;
    public ArrayList<Info> info;

    public static class Info implements Serializable {
        public String _id;
        public String userID;
        public Items items;
        public ArrayList loc;
        public int distance;
    }

    public static class Items implements Serializable {
        public String ID;
        public String name;
        public String image;//用户头像
        public String university;
        public String city;
        public String zoon;
        public ArrayList<TutorRequireBean> classRequire;
    }

    /**
     * Non-static inner class, unlike the other nested types here, so each instance holds a
     * reference to an enclosing TutorBean.
     */
    public class TutorRequireBean implements Serializable {
        public String grade;
        public String course;
        public String timeForClass;
        public String cost;
        public String timeCycle;
        public String remark;
        public String gender;
        public String genderRequire;
        public String age;
        public String teachMode;
    }
}

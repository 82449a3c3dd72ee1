/*
 * Holds a paged list of teacher entries. Each entry has an owner, a location list, an integer
 * distance and an item block with name, image, title, city and class requirements.
 */
package com.syretec.huadou.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TutorTeacherBean implements Serializable {

    public String flag;
    public int total;
    public int allCount;
    public ArrayList<Info> info;

    public static class Info implements Serializable {
        public String _id;
        public String userID;
        /**
         * Untyped list; its elements need casting.
         */
        public ArrayList loc;
        public int distance;
        public Items items;
    }

    public static class Items implements Serializable {
        public String ID;
        public String name; //老师名字
        public String image;
        public String courseTitle; //标题
        public ArrayList<TutorRequireBean> classRequire;
        public String city;
        public String zoon;
    }

    /**
     * Non-static inner class with ten requirement fields, distinct from the top-level
     * TutorRequireBean, so the two types cannot be swapped.
     */
    public class TutorRequireBean implements Serializable {
        public String grade;
        public String course;
        public String timeForClass ;//期望课程时间段
        public String cost;
        public String timeCycle;//课程周期
        public String remark;
        public String gender;
        public String genderRequire;
        public String age;
        public String teachMode;
    }
}

/*
 * Holds a detail response for one posting: a flag, a user id and an info block. The info block has
 * contact data, location, follower count, search items, class requirements and job details. The
 * job details are split into a student part and a full-time part.
 */
package com.syretec.huadou.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TutorDeParBean implements Serializable {

    public String flag;
    public String userID;
    /**
     * Two fields of the same type differ only in the capital letter, so the detail may arrive in
     * either one and readers should check both.
     */
    public Info Info;
    public Info info;

    public static class Info implements Serializable {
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
        /**
         * Uses the top-level TutorSearchBean, while classRequire below uses the four-field
         * requirement type nested in this class.
         */
        public ArrayList<TutorSearchBean> searchItem;
        public ArrayList<TutorRequireBean> classRequire;
        public JobInfo jobInfo;

    }

    //招聘要求
    public static class TutorRequireBean implements Serializable {
        public String grade;
        public String course;
        public String timeForClass;
        public String cost;
    }

    //地点
    public static class Location implements Serializable {
        public double lat;
        public double lng;
        public String city;
        public String zoon;

    }

    //工作信息
    public static class JobInfo implements Serializable {
        public Colleage colleage;
        public Fulltime fulltime;
    }

    //学生工作信息
    public static class Colleage implements Serializable {
        public String university;
        public String grade;
        public String specialty;
        public String honor;
    }
    //兼职工作信息
    public static class Fulltime implements Serializable {
        public String unit;
        public String course;
        public String jobAge;
        public String experience;
    }

}

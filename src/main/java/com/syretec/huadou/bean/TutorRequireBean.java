/*
 * Top-level four-field class requirement: grade, course, available time and cost.
 */
package com.syretec.huadou.bean;

import java.io.Serializable;

public class TutorRequireBean implements Serializable{

    public String grade;
    public String course;
    public String timeForClass;//可上课时间
    public String cost;

}

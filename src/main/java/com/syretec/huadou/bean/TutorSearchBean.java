/*
 * Search criteria for tutors: grade, course and gender, all strings.
 */
package com.syretec.huadou.bean;

import java.io.Serializable;

public class TutorSearchBean implements Serializable {
    public String grade;
    public String course;
    public String gender;

}

package com.syretec.huadou.bean;

import java.io.Serializable;

/**
 * Outgoing rating of a school.
 */
public class Star implements Serializable {

    /**
     * This is the StarObj with a float score, not SchoolDetileBean.Stars.
     */
    public StarObj starObj;
    public String userID;
    public String schoolID;
}

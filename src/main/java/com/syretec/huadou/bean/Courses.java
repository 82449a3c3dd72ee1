package com.syretec.huadou.bean;

import java.io.Serializable;

/**
 * One course of a K12 product; read from K12DetailsBean and sent in K12PublishBean.
 */
public class Courses implements Serializable {

    /**
     * Shared by the reply and the outgoing bean, so a field added here is also sent.
     */
    public String classify;
    public String name;
    public String coursename;
    public int startage;
    public int endage;
}

package com.syretec.huadou.bean;

import java.io.Serializable;

/**
 * Task status of a toy item. Values are "Y" or not.
 */
public class LingquBean implements Serializable {

    public Info info;

    public static class Info implements Serializable {
        public String finished;
        public String intFinished;
    }
}

package com.syretec.huadou.bean;

import java.io.Serializable;

/**
 * Login / register reply. task is null when no task reward is due.
 */
public class RegistBean implements Serializable {

    public String flag;
    public String message;
    public String userID;
    public String token;
    public String inviteCode;
    public String telephone;
    public String name;
    public boolean isNew;
    public Task task;

    /**
     * Same fields as MainInfoBean.Task, but a separate class.
     */
    public static class Task implements Serializable {
        public String name;
        public int leaves;
    }
}

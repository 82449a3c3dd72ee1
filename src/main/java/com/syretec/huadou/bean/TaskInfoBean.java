package com.syretec.huadou.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The user's task list. Here task is a list, unlike RegistBean.task.
 */
public class TaskInfoBean implements Serializable {

    public String flag;
    public String message;
    public ArrayList<Task> task;

    public static class Task implements Serializable {
        /**
         * "002".."008".
         */
        public String taskID;
        /**
         * "true" when done.
         */
        public String finish;
        public int leaves;
    }
}

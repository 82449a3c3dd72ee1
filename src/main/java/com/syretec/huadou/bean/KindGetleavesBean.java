package com.syretec.huadou.bean;

import java.io.Serializable;

/**
 * Reply of postLeaves: the task name and the leaves it gave.
 */
public class KindGetleavesBean implements Serializable {

    public String flag;
    public Info info;

    public static class Info implements Serializable {
        public String name;
        /**
         * The leaves this one task gave, not the user's total.
         */
        public int leaves;
    }
}

/*
 * Holds a profile response: a flag, a message and an info block with name, telephone, password and
 * creation time.
 */
package com.syretec.huadou.bean;

import java.io.Serializable;

public class UserInfoBean implements Serializable {

    public String flag;
    public String message;
    public Info info;

    public class Info implements Serializable {
        public String name;
        public String telephone;
        public String pwd;
        public String createAt;
    }
}

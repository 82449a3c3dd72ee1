/*
 * Session identity: user id, token and telephone number, all strings.
 */
package com.syretec.huadou.bean;

import java.io.Serializable;

public class User implements Serializable {
    public String userID;
    public String token;
    public String telephone;
}

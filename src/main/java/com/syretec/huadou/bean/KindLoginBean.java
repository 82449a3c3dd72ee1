package com.syretec.huadou.bean;

import java.io.Serializable;

/**
 * Reply of the section logins (zsbLogin, xqbLogin).
 */
public class KindLoginBean implements Serializable {

    public String flag;
    public String message;
    public String userID;
    public String token;
}

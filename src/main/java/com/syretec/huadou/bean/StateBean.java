package com.syretec.huadou.bean;

import java.io.Serializable;

/**
 * Plain reply carrying only the flag and the message.
 */
public class StateBean implements Serializable {

    public String flag;
    public String message;
}

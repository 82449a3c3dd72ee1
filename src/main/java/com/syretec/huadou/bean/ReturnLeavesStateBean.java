package com.syretec.huadou.bean;

import java.io.Serializable;

/**
 * Frozen leaves of the user's bids. yesFreeze is what can be refunded.
 */
public class ReturnLeavesStateBean implements Serializable {

    public String flag;
    public int yesFreeze;
    public int freeze;
    public int notFreeze;
}

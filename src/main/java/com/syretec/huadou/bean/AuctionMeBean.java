package com.syretec.huadou.bean;

import java.io.Serializable;

/**
 * Reply of a bid. bidStatus "notEnough" means the user lacks coins.
 */
public class AuctionMeBean implements Serializable {

    public String flag;
    public String message;
    /**
     * Compared as a string, so the spelling "notEnough" must match exactly.
     */
    public String bidStatus;
}

package com.syretec.huadou.bean;

import java.io.Serializable;

/**
 * Outgoing Alipay result, sent to the server after a successful payment.
 */
public class AliPayBean implements Serializable {

    /**
     * The only key sent; its name must match what the server reads.
     */
    public String result;
}

/*
 * Holds a payment order response: a flag and a result with the app id, partner id, prepay id,
 * nonce, package value, timestamp and signature that a WeChat app payment uses.
 */
package com.syretec.huadou.bean;

import java.io.Serializable;

public class WXBean implements Serializable {

    public Result result;
    public String flag;

    public class Result {
        public String appId;
        public String partnerId;
        public String prepayId;
        public String nonce_str;
        public String package_value;
        public int time_stamp;
        public String sign;
        public String outTradeId;
    }
}

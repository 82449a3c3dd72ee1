/*
 * Holds a payment check result: a flag, order id, creation time, total fee and a platform return
 * code.
 */
package com.syretec.huadou.bean;

import java.io.Serializable;

public class WXCheckBean implements Serializable {

    //微信平台错误返回的参数
    public String return_code;

    public String flag;
    public String outTradeId;//订单id
    public String time;//订单创建时间
    public String total_fee;
}

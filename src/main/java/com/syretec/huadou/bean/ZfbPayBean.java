/*
 * Holds a flag and a req_data string for the payment request.
 */
package com.syretec.huadou.bean;

import java.io.Serializable;

public class ZfbPayBean implements Serializable {

    public String flag;
    public String req_data;
}

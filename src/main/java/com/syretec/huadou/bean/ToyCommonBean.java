/*
 * Minimal response shape with only a message and a flag.
 */
package com.syretec.huadou.bean;

public class ToyCommonBean {

    public String message;
    public String flag;
}

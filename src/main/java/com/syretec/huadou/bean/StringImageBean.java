package com.syretec.huadou.bean;

import java.io.Serializable;

/**
 * Upload reply: the url of the stored image.
 */
public class StringImageBean implements Serializable {

    public String url;
}

package com.syretec.huadou.bean;

import java.io.Serializable;

/**
 * The user's coin assets. All ints: they are passed on as int extras.
 */
public class MyAssetsBean implements Serializable {

    public String flag;
    public int ceiling;
    public int totalCoin;
    public int remainingBeans;
    public int exchangeRate;
}

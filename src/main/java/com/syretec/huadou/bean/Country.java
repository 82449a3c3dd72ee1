package com.syretec.huadou.bean;

import java.io.Serializable;

/**
 * A country and its dialling code, for the country picker. Not JSON.
 */
public class Country implements Serializable {

    public String name;
    /**
     * Kept as text, not as a number, so the code is shown and used exactly as given.
     */
    public String num;

    public Country(String name, String num) {
        this.name = name;
        this.num = num;
    }
}

package com.syretec.huadou.bean;

import java.io.Serializable;

/**
 * Reply carrying the id of a created or edited school. The key is "id", not "_id".
 */
public class IdBean implements Serializable {

    public String id;
}

package com.syretec.huadou.bean;

import java.io.Serializable;

/**
 * Stored child info. info must stay an object type: the server sends "info":"noData" when there
 * is no record, and the caller relies on the parse failing then.
 */
public class KindChildInfoBean implements Serializable {

    public String flag;
    public Info info;

    public static class Info implements Serializable {
        public String name;
        public String gender;
        public String birthday;
        public String telephone;
        public String stuID;
    }
}

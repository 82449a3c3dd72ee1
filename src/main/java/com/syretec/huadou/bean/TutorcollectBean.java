/*
 * Holds a flag and a list of collected entries, each with a user id, name, icon and a zjjType
 * string.
 */
package com.syretec.huadou.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TutorcollectBean implements Serializable {

    public String flag;
    public ArrayList<Info> info;

    public static class Info implements Serializable {
        public String userID;
        public String userName;
        public String userIcon;
        public String zjjType;
    }
}

package com.syretec.huadou.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Outgoing school payload. Both nested objects start non-null so callers can set fields directly.
 * schoolID is set only when editing.
 */
public class SchoolDetailBean implements Serializable {

    public String schoolID;
    public School school = new School();
    public Location location = new Location();

    public static class School implements Serializable {
        public String name;
        public String telephone;
        public String des;
        public String enrollmentInfo;
        public String cover;
        /**
         * banners and works start null, unlike school and location, so create them before adding.
         */
        public ArrayList<String> banners;
        public ArrayList<String> works;
    }

    public static class Location implements Serializable {
        public String name;
        public double latitude;
        public double longitude;
    }
}

package com.syretec.huadou.util;

/**
 * Session of the kindergarten section, in Prefs under "NearKinder" keys. The identity ("mom" or
 * "master") is stored under "userType", where SchoolDetileActivity reads it.
 */
public class NearKinderSession {

    public static void setUserId(String id) {
        Prefs.putString("NearKinderUserId", id);
    }

    public static void setToken(String token) {
        Prefs.putString("NearKinderToken", token);
    }

    public static void setType(String type) {
        // The key has no "NearKinder" prefix because SchoolDetileActivity reads "userType";
        // renaming it breaks that reader.
        Prefs.putString("userType", type);
    }

    public static String getUserId() {
        return Prefs.getString("NearKinderUserId");
    }

    public static String getToken() {
        return Prefs.getString("NearKinderToken");
    }

    public static String getType() {
        return Prefs.getString("userType");
    }

    /**
     * Kept apart from the identity stored under "userType".
     */
    public static void setActiveType(String activeType) {
        Prefs.putString("NearKinderActiveType", activeType);
    }

    public static String getActiveType() {
        return Prefs.getString("NearKinderActiveType");
    }

    public static void setLocation(double longitude, double latitude) {
        // Stored as Double.toString text, for example 116.4 becomes "116.4".
        Prefs.putString("NearKinderLng", Double.toString(longitude));
        Prefs.putString("NearKinderLat", Double.toString(latitude));
    }

    public static String getLongitude() {
        return Prefs.getString("NearKinderLng");
    }

    public static String getLatitude() {
        return Prefs.getString("NearKinderLat");
    }

    /** The "Authorization" value of the school list; nothing stores one, so it reads "". */
    public static String getBasicAuth() {
        // The key is read as it stands.
        return Prefs.getString("NearKinderBasicAuth");
    }

    /**
     * Only the id and token are reset. The identity, the active type and the location survive
     * logout.
     */
    public static void clear() {
        Prefs.putString("NearKinderUserId", "");
        Prefs.putString("NearKinderToken", "");
    }
}

/*
 * Keeps the recruitment section's user id, token, identity type, list type and last location as
 * strings in Prefs, each under its own "Recruit" key, so any screen can read what another stored.
 */
package com.syretec.huadou.util;

/**
 * Session of the recruitment section, in Prefs under "Recruit" keys: the identity ("interview" or
 * "employ") and the list being shown.
 */
public class RecruitSession {

    public static void setUserId(String id) {
        Prefs.putString("RecruitUserId", id);
    }

    public static void setToken(String token) {
        Prefs.putString("RecruitToken", token);
    }

    public static String getUserId() {
        return Prefs.getString("RecruitUserId");
    }

    public static String getToken() {
        return Prefs.getString("RecruitToken");
    }

    public static void setType(String type) {
        Prefs.putString("RecruitType", type);
    }

    public static String getType() {
        return Prefs.getString("RecruitType");
    }

    public static void setListType(String listType) {
        Prefs.putString("RecruitListType", listType);
    }

    public static String getListType() {
        return Prefs.getString("RecruitListType");
    }

    /**
     * Both coordinates are stored as Double.toString text, for example 113.25 becomes "113.25",
     * and getLongitude and getLatitude return that text unparsed.
     */
    public static void setLocation(double longitude, double latitude) {
        Prefs.putString("RecruitLng", Double.toString(longitude));
        Prefs.putString("RecruitLat", Double.toString(latitude));
    }

    public static String getLongitude() {
        return Prefs.getString("RecruitLng");
    }

    public static String getLatitude() {
        return Prefs.getString("RecruitLat");
    }

    /**
     * Only the id and token are reset to ""; the type, list type and location keys keep their
     * values.
     */
    public static void clear() {
        Prefs.putString("RecruitUserId", "");
        Prefs.putString("RecruitToken", "");
    }
}

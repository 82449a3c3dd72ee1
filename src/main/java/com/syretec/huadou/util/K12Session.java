/*
 * Keeps the K12 section's user id, token and last location as strings in Prefs, each under its own
 * "K12" key; each setter writes one key, except setLocation, which writes two, and the getters
 * read the same keys back.
 */
package com.syretec.huadou.util;

/**
 * Session of the K12 section, in Prefs under "K12" keys.
 */
public class K12Session {

    public static void setUserId(String id) {
        Prefs.putString("K12UserId", id);
    }

    public static void setToken(String token) {
        Prefs.putString("K12Token", token);
    }

    public static String getUserId() {
        return Prefs.getString("K12UserId");
    }

    public static String getToken() {
        return Prefs.getString("K12Token");
    }

    public static void setLocation(double longitude, double latitude) {
        Prefs.putString("K12Lng", Double.toString(longitude));
        Prefs.putString("K12Lat", Double.toString(latitude));
    }

    public static String getLongitude() {
        return Prefs.getString("K12Lng");
    }

    public static String getLatitude() {
        return Prefs.getString("K12Lat");
    }

    /**
     * Only the id and token are reset to ""; the stored location stays.
     */
    public static void clear() {
        Prefs.putString("K12UserId", "");
        Prefs.putString("K12Token", "");
    }
}

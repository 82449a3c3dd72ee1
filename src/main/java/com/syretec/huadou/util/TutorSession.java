/*
 * Keeps the tutor account's id, token, type and last location as strings in Prefs under fixed
 * keys. Values that were never saved read back as empty strings.
 */
package com.syretec.huadou.util;

public class TutorSession {

    public static void setTutorUserId(String id) {
        Prefs.putString("TutorUserId", id);
    }

    public static void setTutorToken(String token) {
        Prefs.putString("TutorToken", token);
    }

    public static void setTutorType(String type) {
        Prefs.putString("TutorType", type);
    }

    public static void clearTutorCredentials() {
        // Blanks only the id and token, leaving the type and the saved coordinates in place.
        Prefs.putString("TutorUserId", "");
        Prefs.putString("TutorToken", "");
    }

    public static String getTutorUserId() {
        return Prefs.getString("TutorUserId");
    }

    public static String getTutorType() {
        return Prefs.getString("TutorType");
    }

    public static String getTutorToken() {
        return Prefs.getString("TutorToken");
    }

    public static void saveTutorLocation(double longitude, double latitude) {
        // Each coordinate goes through Double.toString and is written in its own commit, so
        // callers must parse the strings back.
        Prefs.putString("TutorLng", Double.toString(longitude));
        Prefs.putString("TutorLat", Double.toString(latitude));
    }

    public static String getTutorLng() {
        return Prefs.getString("TutorLng");
    }
    public static String getTutorLat() {
        return Prefs.getString("TutorLat");
    }

}

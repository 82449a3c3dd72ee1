/*
 * Keeps the toy account's login flag, credentials, location, photo and name under fixed keys in
 * Prefs. Reads return Prefs' defaults, so an unsaved string comes back empty and the login flag
 * comes back false.
 */
package com.syretec.huadou.util;

public class ToySession {

    public static void setToyLogin(boolean b) {
        Prefs.putBoolean("ToyIsLogin", b);
    }

    public static boolean isToyLogin() {
        return Prefs.getBoolean("ToyIsLogin");
    }

    public static void saveToyCredentials(String id, String token) {
        Prefs.putString("ToyUserId", id);
        Prefs.putString("ToyToken", token);
    }

    public static String getToyUserId() {
        return Prefs.getString("ToyUserId");
    }

    public static String getToyToken() {
        return Prefs.getString("ToyToken");
    }

    /**
     * 保存位置
     */
    public static void saveToyLocation(double longitude, double latitude, String locationTitle) {
        // Coordinates are stored as text, for example 116.4 as "116.4", and each one is written in
        // its own commit. Callers parse them back from the getters below.
        Prefs.putString("ToyLng", Double.toString(longitude));
        Prefs.putString("ToyLat", Double.toString(latitude));
        Prefs.putString("ToyLocationTitle", locationTitle);
    }

    public static String getToyLng() {
        return Prefs.getString("ToyLng");
    }

    public static String getToyLat() {
        return Prefs.getString("ToyLat");
    }

    public static String getToyLocationTitle() {
        return Prefs.getString("ToyLocationTitle");
    }

    /**
     * 保存头像地址
     */
    public static void setToyMePhoto(String photoUrl) {
        Prefs.putString("ToyMePhoto", photoUrl);
    }

    public static String getToyMePhoto() {
        return Prefs.getString("ToyMePhoto");
    }

    /**
     * 保存我的名字
     */
    public static void setToyMeName(String name) {
        Prefs.putString("ToyMeName", name);
    }

    public static String getToyMeName() {
        return Prefs.getString("ToyMeName");
    }

    public static void clearToyCredentials() {
        // Only the id and token are blanked. The login flag, location, photo and name keep their
        // values.
        Prefs.putString("ToyUserId", "");
        Prefs.putString("ToyToken", "");
    }

}

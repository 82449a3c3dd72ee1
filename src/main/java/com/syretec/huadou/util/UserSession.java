package com.syretec.huadou.util;

/**
 * The main account's session, kept as plain strings in Prefs under "User" keys; unset values read
 * back as the empty string.
 */
public class UserSession {

    public static void saveUser(String userId, String token, String inviteCode, String telephone,
                                String name) {
        // Overwrites all five values. The phone and name stay after clear().
        Prefs.putString("UserId", userId);
        Prefs.putString("UserToken", token);
        Prefs.putString("UserInviteCode", inviteCode);
        Prefs.putString("UserPhone", telephone);
        Prefs.putString("UserName", name);
    }

    /** Logged in while an id and a token are stored. */
    public static boolean isLoggedIn() {
        // Relies on unset values reading back as "". A null here would throw.
        return !getUserId().isEmpty() && !getToken().isEmpty();
    }

    public static String getUserId() {
        return Prefs.getString("UserId");
    }

    public static String getToken() {
        return Prefs.getString("UserToken");
    }

    public static String getPhoneNumber() {
        return Prefs.getString("UserPhone");
    }

    public static String getUserName() {
        return Prefs.getString("UserName");
    }

    public static String getInviteCode() {
        return Prefs.getString("UserInviteCode");
    }

    /**
     * Replaces only the invite code; the other values are unchanged.
     */
    public static void saveInviteCode(String inviteCode) {
        Prefs.putString("UserInviteCode", inviteCode);
    }

    /**
     * Logs out: the id, the token and the cached invite code are reset to "", so the next account
     * fetches its own code.
     */
    public static void clear() {
        // The phone number and name are not reset.
        Prefs.putString("UserId", "");
        Prefs.putString("UserToken", "");
        Prefs.putString("UserInviteCode", "");
    }
}

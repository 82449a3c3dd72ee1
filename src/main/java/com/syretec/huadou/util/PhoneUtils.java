package com.syretec.huadou.util;

import java.util.regex.Pattern;

/** Mobile number check: 11 digits, a 1 followed by 3 to 9. */
public class PhoneUtils {
    /**
     * Anchored, so "13800138000" matches, but "+8613800138000" or a number with spaces does not.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isPhoneNumber(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }
}

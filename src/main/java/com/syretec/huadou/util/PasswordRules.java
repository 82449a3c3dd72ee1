package com.syretec.huadou.util;

/**
 * Password content rule: at least one letter and one digit. Callers check the 6 to 18 length
 * themselves.
 */
public class PasswordRules {

    public static boolean hasLetterAndDigit(String password) {
        // Null counts as not meeting the rule.
        if (password == null) {
            return false;
        }
        boolean letter = false;
        boolean digit = false;
        for (char c : password.toCharArray()) {
            // Only ASCII letters and digits count; other characters are ignored. "abc123" passes,
            // "abcdef" and "中文123" do not.
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                letter = true;
            } else if (c >= '0' && c <= '9') {
                digit = true;
            }
        }
        return letter && digit;
    }
}

package com.syretec.huadou.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The form a password travels in: the lowercase hex MD5 of its UTF-8 bytes, so the server only
 * ever stores and compares signatures.
 */
public class SignUtils {

    /**
     * A null password throws. The result is always 32 lowercase hex characters.
     */
    public static String buildSignature(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking maps a negative byte to 0..255, so -1 prints "ff". %02x pads, so 10
                // prints "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected.
            throw new IllegalStateException(e);
        }
    }
}

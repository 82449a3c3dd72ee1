/*
 * Pins down the input rules the forms rely on, for phone numbers and passwords. It also checks
 * SignUtils.buildSignature, the password form that is sent, for a fixed expected output and for
 * determinism.
 */
package com.syretec.huadou.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The input rules the login and publish forms check, and the form a password travels in. */
public class RulesTest {

    @Test
    public void phoneNumberIsAnElevenDigitMobileNumber() {
        assertTrue(PhoneUtils.isPhoneNumber("13812345678"));
        // Besides length and digits-only, the second digit matters: a number starting 12 is
        // refused.
        assertFalse(PhoneUtils.isPhoneNumber("12812345678"));
        assertFalse(PhoneUtils.isPhoneNumber("1381234567"));
        assertFalse(PhoneUtils.isPhoneNumber("138123456789"));
        assertFalse(PhoneUtils.isPhoneNumber("1381234567a"));
        // Null input gives false rather than an exception.
        assertFalse(PhoneUtils.isPhoneNumber(null));
    }

    @Test
    public void passwordNeedsALetterAndADigit() {
        assertTrue(PasswordRules.hasLetterAndDigit("abc123"));
        assertFalse(PasswordRules.hasLetterAndDigit("123456"));
        assertFalse(PasswordRules.hasLetterAndDigit("abcdef"));
        // Chinese characters do not count as letters, so only the digits qualify and the check
        // fails.
        assertFalse(PasswordRules.hasLetterAndDigit("中文123"));
    }

    @Test
    public void signatureIsTheSameForTheSamePasswordOnly() {
        // A fixed known output, so any change to the signing scheme fails here.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", SignUtils.buildSignature("123456"));
        assertEquals(SignUtils.buildSignature("abc123"), SignUtils.buildSignature("abc123"));
        assertFalse(SignUtils.buildSignature("abc123").equals(SignUtils.buildSignature("abc124")));
    }
}

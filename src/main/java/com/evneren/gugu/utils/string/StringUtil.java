package com.evneren.gugu.utils.string;

/**
 * The old name of {@link com.evneren.gugu.common.utils.string.StringUtil}.
 */
public class StringUtil extends com.evneren.gugu.common.utils.string.StringUtil {
    /** An 11-digit mainland mobile number starting with 1. */
    public static boolean isPhoneNumberValid(String number) {
        return number != null && number.matches("1\\d{10}");
    }
}

package com.cyvirix.payment.util;

public class TextUtils {

    /**
     * True for null, an empty string or one made only of white space.
     */
    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}

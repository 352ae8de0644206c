package com.cyvirix.utilities;

import android.util.Patterns;

public class Validation {

    /**
     * True when the value is not null and holds more than white space.
     */
    public static boolean isStringValue(String value) {
        return value != null && !value.trim().isEmpty();
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}

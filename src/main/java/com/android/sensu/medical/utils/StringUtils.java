package com.android.sensu.medical.utils;

/**
 * Length checks for form input.
 */
public class StringUtils {

    /**
     * A name has 2 to 15 characters.
     */
    public static boolean isValidLength(String s) {
        return s != null && s.length() >= 2 && s.length() <= 15;
    }

    /**
     * An address has 2 to 100 characters.
     */
    public static boolean isValidAddress(String s) {
        return s != null && s.length() >= 2 && s.length() <= 100;
    }
}

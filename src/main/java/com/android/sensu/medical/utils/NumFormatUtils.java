/*
 * Rounds numbers to two decimals with a DecimalFormat that uses Locale.ROOT symbols. It returns
 * either that text or the text parsed back to a double, and it also rounds a numeric string to a
 * whole number.
 */
package com.android.sensu.medical.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumFormatUtils {

    public static String keep2Decimal(double number) {
        // Always prints two decimals with a "." in any locale, rounding half-even: 3 gives "3.00".
        return new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(number);
    }

    public static String keep2Decimal(String number) {
        // Non-numeric text throws NumberFormatException, and null throws NullPointerException.
        return keep2Decimal(Double.parseDouble(number));
    }

    public static double keepTwoDecimals(String number) {
        // The value goes through its two-decimal text form, so "3.456" becomes "3.46" and then
        // 3.46.
        return Double.parseDouble(keep2Decimal(number));
    }

    public static double keepTwoDecimals(double number) {
        return Double.parseDouble(keep2Decimal(number));
    }

    public static String toIntString(String value) {
        // Math.round rounds halves upward, so "2.5" gives "3" and "-2.5" gives "-2".
        long m = Math.round(Double.valueOf(Double.parseDouble(value)));
        return String.valueOf(m);
    }

}

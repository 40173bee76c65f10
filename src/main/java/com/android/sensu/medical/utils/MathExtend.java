package com.android.sensu.medical.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * calculator tool
 * contained plus, subtraction, multiplication, division, rounding
 */

public class MathExtend {

    // default is 2 decimal places
    private static final int DEFAULT_DIV_SCALE = 2;

    /**
     * keep 2 decimal places
     */
    public static String retain2(String value) throws IllegalArgumentException {
        // Non-numeric text throws NumberFormatException, which is an IllegalArgumentException.
        // "#0.00" always prints two decimals and at least one integer digit (".5" gives "0.50"),
        // using the default locale's decimal separator.
        return new DecimalFormat("#0.00").format(Double.parseDouble(value));
    }

    /**
     * keep 2 decimal places
     */
    public static String retain2(double value) throws IllegalArgumentException{
        return new DecimalFormat("#0.00").format(value);
    }

    /**
     * The method add has two parameters that accurately add two parameters
     */
    public static double add(double augend, double addend) {
        // Double.toString gives the shortest decimal that round-trips, so 0.1 becomes exactly
        // "0.1" and not its binary expansion. That is why 0.1 + 0.2 returns 0.3 here and not
        // 0.30000000000000004.
        BigDecimal bigDecimal1 = new BigDecimal(Double.toString(augend));
        BigDecimal bigDecimal2 = new BigDecimal(Double.toString(addend));
        return bigDecimal1.add(bigDecimal2).doubleValue();
    }

    /**
     * The method add has two parameters that accurately add two parameters
     */
    public static String add(String augend, String addend) {
        // Both strings must be plain decimal numbers, or BigDecimal throws NumberFormatException.
        // The result keeps the larger scale, so "1.50" + "2" gives "3.50".
        BigDecimal bigDecimal1 = new BigDecimal(augend);
        BigDecimal bigDecimal2 = new BigDecimal(addend);
        return bigDecimal1.add(bigDecimal2).toString();
    }
    /**
     * The method subtract has two parameters that accurately subtract two parameters
     */
    public static double subtract(double minuend, double subtrahend) {
        BigDecimal bigDecimal1 = new BigDecimal(Double.toString(minuend));
        BigDecimal bigDecimal2 = new BigDecimal(Double.toString(subtrahend));
        return bigDecimal1.subtract(bigDecimal2).doubleValue();
    }

    /**
     * The method subtract has two parameters that accurately subtract two parameters
     */
    public static String subtract(String minuend, String subtrahend) {
        BigDecimal bigDecimal1 = new BigDecimal(minuend);
        BigDecimal bigDecimal2 = new BigDecimal(subtrahend);
        return bigDecimal1.subtract(bigDecimal2).toString();
    }

    /**
     * The multiply method has two parameters to accurately multiply the two parameters.
     */
    public static double multiply(double multiplicand, double multiplier) {
        BigDecimal bigDecimal1 = new BigDecimal(Double.toString(multiplicand));
        BigDecimal bigDecimal2 = new BigDecimal(Double.toString(multiplier));
        return bigDecimal1.multiply(bigDecimal2).doubleValue();
    }

    /**
     * The multiply method has two parameters to accurately multiply the two parameters.
     */
    public static String multiply(String multiplicand, String multiplier) {
        BigDecimal bigDecimal1 = new BigDecimal(multiplicand);
        BigDecimal bigDecimal2 = new BigDecimal(multiplier);
        // Unlike the other String overloads, the product goes through double and is fixed to two
        // places, so "1.234" * "2" = "2.468" is returned as "2.47".
        return NumFormatUtils.keep2Decimal(bigDecimal1.multiply(bigDecimal2).toString());
    }

    /**
     * defaultScale is used to determine the number of decimal places
     * The method of division provides accuracy calculation.
     */
    public static double divide(double dividend, double divisor) {
        // Uses two places with banker's rounding, so 1 / 8 = 0.125 becomes 0.12 and 1 / 3 becomes
        // 0.33.
        return divide(dividend, divisor, DEFAULT_DIV_SCALE);
    }

    /** Provides accurate calculation of the two-parameter division operation related to the specific number of digits after the decimal point */
    public static double divide(double dividend, double divisor, int scale) {
        return divide(dividend, divisor, scale, BigDecimal.ROUND_HALF_EVEN);
    }

    /**
     * Provide an accurate calculation of the two-parameter division operation related to the specific number of digits and rounding mode after the decimal point.
     *
     * 1) ROUND_CEILING
     * Round to the positive infinity direction.
     * If it is a positive number, round up (round up)
     * If it is a negative number, the rounding operation is performed (truncated)
     *
     * 2) ROUND_DOWN
     * Round in the direction of zero
     *
     * 3) ROUND_FLOOR
     * Round to negative infinity
     * If it is a positive number, the rounding operation is performed (truncated)
     * If it is a negative number, round up (round up)
     *
     * 4) ROUND_HALF_UP
     * Round to the nearest neighbor, if equal, round up. Chinese customs rounding (+0.5 then round down).
     *
     * 5) ROUND_HALF_DOWN
     * Rounding to the nearest neighbor, if equidistant, round down (-0.5 then round up)
     *
     * 6) ROUND_HALF_EVEN - Banker's rounding
     * Rounding to the nearest neighbor, if equidistant, round to the even neighbor
     */
    public static double divide(double dividend, double divisor, int scale, int roundingMode) {
        // A negative scale is rejected before dividing. A zero divisor still throws
        // ArithmeticException from BigDecimal.
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        BigDecimal bigDecimal1 = new BigDecimal(Double.toString(dividend));
        BigDecimal bigDecimal2 = new BigDecimal(Double.toString(divisor));
        // Giving an explicit scale lets non-terminating quotients such as 1 / 3 be rounded instead
        // of throwing ArithmeticException.
        return bigDecimal1.divide(bigDecimal2, scale, roundingMode)
                .doubleValue();
    }


    /**
     * Provide an accurate calculation of the two-parameter division operation related to the specific number of digits after the decimal point
     */
    public static String divide(String dividend, String divisor) {
        // The default scale is 2, with half-even rounding.
        return divide(dividend, divisor, DEFAULT_DIV_SCALE);
    }

    /**
     * Provide an accurate calculation of the two-parameter division operation related to the specific number of digits after the decimal point
     */
    public static String divide(String dividend, String divisor, int scale) {
        return divide(dividend, divisor, scale, BigDecimal.ROUND_HALF_EVEN);
    }

    /**
     *  Provide an accurate calculation of the two-parameter division operation related to the specific number of digits and rounding mode after the decimal point.
     */
    public static String divide(String dividend, String divisor, int scale, int roundingMode) {
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        BigDecimal bigDecimal1 = new BigDecimal(dividend);
        BigDecimal bigDecimal2 = new BigDecimal(divisor);
        // toString keeps trailing zeros up to the scale, so "1" / "2" at scale 2 gives "0.50".
        return bigDecimal1.divide(bigDecimal2, scale, roundingMode)
                .toString();
    }


    /**
     * defaultScale is used to determine the number of decimal places
     *There will be some loss of accuracy in the tool, such as: 3.40
     */
    public static double round(double value, int scale) {
        // Half-even works on the decimal text of the value: 2.345 becomes 2.34 and 2.355 becomes
        // 2.36.
        return round(value, scale, BigDecimal.ROUND_HALF_EVEN);
    }

    /**
     * Provides a rounding operation on the data for a given number of digits and rounding mode.
     * It is accurate
     */
    public static double round(double value, int scale, int roundingMode) {
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        BigDecimal bigDecimal = new BigDecimal(Double.toString(value));
        // doubleValue drops trailing zeros, so 3.4 at scale 2 comes back as 3.4 and not 3.40. Use
        // the String overload to keep "3.40".
        return bigDecimal.setScale(scale, roundingMode).doubleValue();
    }


    /**
     *
     * defaultScale is used to determine the number of decimal places
     * There will be some loss of accuracy in the tool, such as: 3.40
     */
    public static String round(String value, int scale) {
        return round(value, scale, BigDecimal.ROUND_HALF_EVEN);
    }

    /**
     * Provides a rounding operation on the data for a given number of digits and rounding mode.
     * It is accurate
     */
    public static String round(String value, int scale, int roundingMode) {
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The scale must be a positive integer or zero");
        }
        BigDecimal bigDecimal = new BigDecimal(value);
        // The string form keeps the requested scale: "3.4" at scale 2 gives "3.40" and "2.345"
        // gives "2.34".
        return bigDecimal.setScale(scale, roundingMode).toString();
    }

}

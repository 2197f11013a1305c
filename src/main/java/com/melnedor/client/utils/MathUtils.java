/*
 * Rounds a double half-up to a given number of decimal places through BigDecimal and back to
 * double.
 */
package com.melnedor.client.utils;

import java.math.BigDecimal;

public final class MathUtils {

    private MathUtils() {}

    public static double round(double d, int decimalPlace) {
        BigDecimal bd = new BigDecimal(d);
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);

        return bd.doubleValue();
    }
}

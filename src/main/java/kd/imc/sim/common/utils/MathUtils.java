/*
 * Zero tests on amounts; a null amount counts as zero.
 */
package kd.imc.sim.common.utils;

import java.math.BigDecimal;

public class MathUtils {

    public static boolean isNullOrZero(BigDecimal value) {
        return value == null || value.compareTo(BigDecimal.ZERO) == 0;
    }

    public static boolean isZero(BigDecimal value) {
        return isNullOrZero(value);
    }

    public static boolean isNotZero(BigDecimal value) {
        return !isNullOrZero(value);
    }
}

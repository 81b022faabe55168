/*
 * Tests on decimal values.
 */
package kd.imc.bdm.common.util;

import java.math.BigDecimal;

public class BigDecimalUtil {

    /** Whether the value is null or zero. */
    public static boolean compareZero(BigDecimal value) {
        return value == null || value.compareTo(BigDecimal.ZERO) == 0;
    }

    /** Whether the value is above zero. */
    public static boolean greaterZero(BigDecimal value) {
        return value != null && value.compareTo(BigDecimal.ZERO) > 0;
    }

    /** Whether the text is a decimal number. */
    public static boolean isNumber(String text) {
        if (text == null || text.trim().isEmpty()) {
            return false;
        }
        try {
            new BigDecimal(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}

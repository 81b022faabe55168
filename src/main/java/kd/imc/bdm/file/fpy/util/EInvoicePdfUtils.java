/*
 * Formatting of amounts shown on invoice files.
 */
package kd.imc.bdm.file.fpy.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class EInvoicePdfUtils {

    /** Two decimals, half up; empty for null. */
    public static String getPriceWithScale(BigDecimal price) {
        return price == null ? "" : price.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}

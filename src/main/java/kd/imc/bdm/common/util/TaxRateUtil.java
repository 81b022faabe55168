/*
 * Tax rate spellings.
 */
package kd.imc.bdm.common.util;

import java.math.BigDecimal;

public class TaxRateUtil {

    /** A percent ("13%") or integer ("13") rate as a decimal rate ("0.13"). */
    public static String okTaxRate(String taxRate) {
        String rate = taxRate.endsWith("%") ? taxRate.substring(0, taxRate.length() - 1) : taxRate;
        return new BigDecimal(rate).movePointLeft(2).stripTrailingZeros().toPlainString();
    }
}

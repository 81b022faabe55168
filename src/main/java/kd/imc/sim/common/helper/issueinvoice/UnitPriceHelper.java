/*
 * Unit prices of invoice lines, from amounts and quantities.
 */
package kd.imc.sim.common.helper.issueinvoice;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class UnitPriceHelper {

    private static final int PRICE_SCALE = 8;

    /** amount / num at price precision; with a zero num, the amount itself. */
    public static BigDecimal calcPriceOrNum(BigDecimal amount, BigDecimal num) {
        if (num == null || num.compareTo(BigDecimal.ZERO) == 0) {
            return amount;
        }
        return amount.divide(num, PRICE_SCALE, RoundingMode.HALF_UP).stripTrailingZeros();
    }

    /** Tax-inclusive unit price of a net-priced line: tax-inclusive amount / quantity, or price × (1 + rate) without a quantity. */
    public static BigDecimal getTaxUnitPriceByBHS(BigDecimal taxRate, BigDecimal quantity, BigDecimal includeTaxAmount, BigDecimal price) {
        if (quantity.compareTo(BigDecimal.ZERO) != 0) {
            return calcPriceOrNum(includeTaxAmount, quantity);
        }
        return price.multiply(BigDecimal.ONE.add(taxRate)).setScale(PRICE_SCALE, RoundingMode.HALF_UP).stripTrailingZeros();
    }

    /** Net unit price of a tax-inclusive line: net amount / quantity, or price / (1 + rate) without a quantity. */
    public static BigDecimal getUnitPriceByHS(BigDecimal taxRate, BigDecimal quantity, BigDecimal amount, BigDecimal includeTaxPrice) {
        if (quantity.compareTo(BigDecimal.ZERO) != 0) {
            return calcPriceOrNum(amount, quantity);
        }
        return includeTaxPrice.divide(BigDecimal.ONE.add(taxRate), PRICE_SCALE, RoundingMode.HALF_UP).stripTrailingZeros();
    }
}

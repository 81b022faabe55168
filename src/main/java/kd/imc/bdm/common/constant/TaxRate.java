/*
 * Tax rates with special handling, each as a number.
 */
package kd.imc.bdm.common.constant;

import java.math.BigDecimal;

public enum TaxRate {

    ZERO_PERCENT(new BigDecimal("0")),
    ONE_POINT_FIVE_PERCENT(new BigDecimal("0.015")),
    THREE_PERCENT(new BigDecimal("0.03"));

    private final BigDecimal numValue;

    TaxRate(BigDecimal numValue) {
        this.numValue = numValue;
    }

    public BigDecimal getNumValue() {
        return numValue;
    }
}

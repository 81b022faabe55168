/*
 * Constants of invoices.
 */
package kd.imc.sim.common.constant;

import java.math.BigDecimal;

/**
 * Holds the 1.5% reduced collection tax rate as an exact decimal.
 */
public class InvoiceConstant {

    /** 1.5% 减按征收税率 */
    public static final BigDecimal TAX_015 = new BigDecimal("0.015");
}

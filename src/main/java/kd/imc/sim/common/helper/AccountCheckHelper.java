/*
 * Check after issuing: the saved invoice's totals must equal the sums of its lines.
 */
package kd.imc.sim.common.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class AccountCheckHelper {

    private static final Log LOG = LogFactory.getLog(AccountCheckHelper.class);

    /** Whether the lines add up to the invoice's amount and tax; a difference is logged. */
    public static boolean accountCheck(DynamicObject invoice) {
        BigDecimal amount = BigDecimal.ZERO;
        BigDecimal tax = BigDecimal.ZERO;
        for (DynamicObject item : invoice.getDynamicObjectCollection("items")) {
            amount = amount.add(item.getBigDecimal("amount"));
            tax = tax.add(item.getBigDecimal("tax"));
        }
        boolean balanced = amount.compareTo(invoice.getBigDecimal("invoiceamount")) == 0
                && tax.compareTo(invoice.getBigDecimal("totaltax")) == 0;
        if (!balanced) {
            LOG.error(String.format("开票后对账不平，流水号%s：明细金额%s税额%s，发票金额%s税额%s", invoice.getString("orderno"),
                    amount, tax, invoice.getBigDecimal("invoiceamount"), invoice.getBigDecimal("totaltax")));
        }
        return balanced;
    }
}

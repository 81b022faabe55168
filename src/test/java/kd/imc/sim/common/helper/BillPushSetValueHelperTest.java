/*
 * Checks how BillPushSetValueHelper normalises tax rates on pushed bill lines, derives tax,
 * tax-inclusive and net amounts and prices from them, and refuses invalid lines. Small factories
 * build bills and lines. A refusal arrives as a MsgException whose error message names the bill
 * number and the line index passed in, and refusal() returns that message for comparison.
 */
package kd.imc.sim.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigDecimal;

import org.junit.Test;

import kd.imc.bdm.common.dto.BillDetailVo;
import kd.imc.bdm.common.dto.BillVo;
import kd.imc.bdm.common.message.exception.MsgException;

public class BillPushSetValueHelperTest {

    /**
     * Every bill built here has number PUSH-1, which each expected refusal message repeats.
     */
    private static BillVo bill(String invoiceType, String taxationStyle) {
        BillVo bill = new BillVo();
        bill.setBillNo("PUSH-1");
        bill.setInvoiceType(invoiceType);
        bill.setTaxationStyle(taxationStyle);
        return bill;
    }

    /**
     * Quantity and price are passed as strings and amount as BigDecimal, matching the value
     * objects' setters.
     */
    private static BillDetailVo line(String taxRate, String amount, String quantity, String price) {
        BillDetailVo detail = new BillDetailVo();
        detail.setTaxRate(taxRate);
        detail.setAmount(new BigDecimal(amount));
        detail.setQuantity(quantity);
        detail.setPrice(price);
        return detail;
    }

    /**
     * Returns the error message of the MsgException thrown by push. If push returns normally, fail
     * throws AssertionError, so the trailing return null is never reached. Any other exception
     * propagates and fails the test.
     */
    private static String refusal(Runnable push) {
        try {
            push.run();
        } catch (MsgException e) {
            return e.getErrorMsg();
        }
        fail("the line was accepted");
        return null;
    }

    @Test
    public void ratesAreNormalisedAndZeroRatesCarryTheirPrivilege() {
        BillVo bill = bill("026", "0");
        // A percentage string is turned into a decimal, so "13%" becomes "0.13".
        BillDetailVo percent = line("13%", "100", "2", "50");
        BillPushSetValueHelper.setDetailTaxRate(bill, percent, 1);
        assertEquals("0.13", percent.getTaxRate());

        // A zero rate with privilege content is stored as "0" and sets privilege flag 1.
        BillDetailVo exempt = line("0.00", "100", "1", "100");
        exempt.setPrivilegeContent("免税");
        BillPushSetValueHelper.setDetailTaxRate(bill, exempt, 2);
        assertEquals("0", exempt.getTaxRate());
        assertEquals(1, exempt.getPrivilegeFlag());

        // Rate 0.14 is refused, and the message carries the line index 3 that was passed in.
        assertEquals("单据编号[PUSH-1]第[3]行明细税率[0.14]不合法",
                refusal(() -> BillPushSetValueHelper.setDetailTaxRate(bill, line("0.14", "100", "1", "100"), 3)));
        // Under invoice type 028 a zero rate is refused, although the same rate passed above under
        // 026.
        assertEquals("单据编号[PUSH-1]第[4]行增值税专用发票不允许开具0税率发票",
                refusal(() -> BillPushSetValueHelper.setDetailTaxRate(bill("028", "0"), line("0", "100", "1", "100"), 4)));
    }

    @Test
    public void taxIsSplitFromNetOrInclusiveAmounts() {
        // Net path: amount 100 at rate 0.13 gives tax 13.00 and inclusive amount 113.00. The
        // inclusive price is 113 / 2 = 56.5.
        BillDetailVo net = line("0.13", "100", "2", "50");
        BillPushSetValueHelper.setDetailBHS(bill("026", "0"), net, 1);
        assertEquals(new BigDecimal("13.00"), net.getTaxAmount());
        assertEquals(new BigDecimal("113.00"), net.getIncludeTaxAmount());
        assertEquals("56.5", net.getIncludeTaxPrice());

        // Inclusive path: 113 / 1.13 = 100.00 net and 13.00 tax. The net price is 100 / 2 = 50.
        BillDetailVo inclusive = line("0.13", "113", "2", "56.5");
        inclusive.setIncludeTaxAmount(new BigDecimal("113"));
        BillPushSetValueHelper.setDetailHS(bill("026", "0"), inclusive, 1);
        assertEquals(new BigDecimal("13.00"), inclusive.getTaxAmount());
        assertEquals(new BigDecimal("100.00"), inclusive.getAmount());
        assertEquals("50", inclusive.getPrice());
        // The expected tax 1.50 equals 105 / 1.05 × 0.015, not 105 / 1.015 × 0.015 (about 1.55),
        // so this rate is split off through a 1.05 divisor. The net amount is then 105 − 1.50 =
        // 103.50.
        BillDetailVo reduced = line("0.015", "100", "1", "105");
        reduced.setIncludeTaxAmount(new BigDecimal("105"));
        BillPushSetValueHelper.setDetailHS(bill("026", "0"), reduced, 1);
        assertEquals(new BigDecimal("1.50"), reduced.getTaxAmount());
        assertEquals(new BigDecimal("103.50"), reduced.getAmount());

        // Taxation style 2 with a deduction of 130. The line below has property 2 and a blank
        // quantity and price.
        BillVo deduction = bill("026", "2");
        deduction.setDeduction(new BigDecimal("130"));
        BillDetailVo deducted = line("0.13", "1130", "", "");
        deducted.setIncludeTaxAmount(new BigDecimal("1130"));
        deducted.setLineProperty(2);
        BillPushSetValueHelper.setDetailHS(deduction, deducted, 1);
        // Tax is taken on the inclusive amount less the deduction: (1130 − 130) / 1.13 × 0.13 =
        // 115.044, rounded to 115.04.
        assertEquals(new BigDecimal("115.04"), deducted.getTaxAmount());

        // The same deduction bill refuses rate 0.015 on the net path.
        assertEquals("单据编号[PUSH-1]第[2]行明细0.015税率不允许开具差额发票",
                refusal(() -> BillPushSetValueHelper.setDetailBHS(deduction, line("0.015", "100", "1", "100"), 2)));
        // A zero amount carrying a preset tax of 1.00 is refused rather than having its tax
        // cleared.
        BillDetailVo zeroAmount = line("0.13", "0", "1", "");
        zeroAmount.setTaxAmount(new BigDecimal("1.00"));
        assertEquals("单据编号[PUSH-1]第[3]行明细金额为0时，税额应为0",
                refusal(() -> BillPushSetValueHelper.setDetailBHS(bill("026", "0"), zeroAmount, 3)));
    }
}

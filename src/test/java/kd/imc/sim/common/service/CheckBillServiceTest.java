/*
 * Tests the chained checks of CheckBillService on a pushed BillVo: bill number, invoice type,
 * total amount and buyer property, in that order. Each check returns the service so the calls
 * chain. The first failing rule throws a MsgException carrying an ApiErrCodeEnum code and a
 * message, so later rules are not reached. One case shows that a bill with source "7" skips the
 * invoice-type rule.
 */
package kd.imc.sim.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.junit.Test;

import kd.imc.bdm.common.constant.ApiErrCodeEnum;
import kd.imc.bdm.common.dto.BillCheckProcessDto;
import kd.imc.bdm.common.dto.BillVo;
import kd.imc.bdm.common.message.exception.MsgException;

public class CheckBillServiceTest {

    /**
     * Total 100 and an empty detail list unless the caller changes them.
     */
    private static BillVo bill(String billNo, String invoiceType, int buyerProperty) {
        BillVo bill = new BillVo();
        bill.setBillNo(billNo);
        bill.setInvoiceType(invoiceType);
        bill.setBuyerProperty(buyerProperty);
        bill.setTotalAmount(new BigDecimal("100"));
        bill.setBillDetail(new ArrayList<>());
        return bill;
    }

    /**
     * Runs all four checks in order. A bill that passes them all fails the test; otherwise the
     * thrown code and message must match exactly.
     */
    private static void rejects(BillVo bill, BillCheckProcessDto process, ApiErrCodeEnum code, String message) {
        try {
            new CheckBillService(bill).checkBillNO().checkInvoiceType(process).checkTotalAmount().checkBuyerProperty();
            fail("accepted " + bill.getBillNo());
        } catch (MsgException e) {
            assertEquals(code.getCode(), e.getErrorCode());
            assertEquals(message, e.getErrorMsg());
        }
    }

    @Test
    public void aPushedBillPassesEveryCheckOrFailsAtTheFirstRule() {
        BillCheckProcessDto process = new BillCheckProcessDto();
        process.setInvoiceTypeNeed(true);
        BillVo good = bill("SO-17_A", "026", 1);
        // A null total with one detail line passes every check, and the null total is replaced
        // with BigDecimal.ZERO.
        good.setTotalAmount(null);
        good.getBillDetail().add(new kd.imc.bdm.common.dto.BillDetailVo());
        new CheckBillService(good).checkBillNO().checkInvoiceType(process).checkTotalAmount().checkBuyerProperty();
        assertEquals(BigDecimal.ZERO, good.getTotalAmount());

        // The space in "SO 1" breaks the first rule. Underscores and the dash-free "SO-17_A" case
        // differ: the good bill above passes with its dash.
        rejects(bill("SO 1", "026", 0), process, ApiErrCodeEnum.BILL_PUSH_BILLNO_ERROR, "单据编号只能包含字母、数字和下划线");
        rejects(bill("SO1", "999", 0), process, ApiErrCodeEnum.BILL_PUSH_INVOICETYPE_ERROR, "不支持的发票种类[999]");
        BillVo empty = bill("SO2", "026", 0);
        empty.setTotalAmount(BigDecimal.ZERO);
        // A zero total with no detail lines is rejected by the amount rule.
        rejects(empty, process, ApiErrCodeEnum.BILL_PUSH_ITEM_ERROR, "单据编号[SO2]金额为0，明细不能为空");
        // Buyer property 1 on invoice type 004 is rejected by the last rule.
        rejects(bill("SO3", "004", 1), process, ApiErrCodeEnum.BILL_PUSH_ITEM_ERROR, "单据编号[SO3]企业类型为'个人', 不允许开专票");

        BillVo scanned = bill("SO4", "999", 0);
        scanned.setBillSource("7");
        // With bill source "7", the unsupported type 999 passes checkInvoiceType without an
        // exception.
        new CheckBillService(scanned).checkInvoiceType(process);
    }
}

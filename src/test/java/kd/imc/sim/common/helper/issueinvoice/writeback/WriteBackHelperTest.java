/*
 * Tests how issued, voided and red invoices write their amounts back to the original bill they
 * came from. Setup issues a blue invoice of 100 from a bill built by
 * IssueInvoiceServiceTest.billOf and waits for the write-back pool, so each test starts with the
 * bill's surplus at zero. The tests then void that invoice, retry a failed callback, write back
 * red special invoices through their red info, and share a matched red invoice over two bill
 * lines. Results are always read from a fresh load of the bill, never from the in-memory copy.
 */
package kd.imc.sim.common.helper.issueinvoice.writeback;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.helper.ThreadPoolsHelper;
import kd.imc.sim.common.service.IssueInvoiceService;
import kd.imc.sim.common.service.IssueInvoiceServiceTest;

public class WriteBackHelperTest {

    /**
     * Rebuilt by each setup run: the source bill, and the blue invoice reloaded after it was
     * issued.
     */
    private DynamicObject bill;
    private DynamicObject blue;

    @Before
    public void issueABlueInvoiceFromABill() throws Exception {
        DataStore.clear();
        DynamicObject invoice = IssueInvoiceServiceTest.invoice("WB-1");
        invoice.set("billno", "BILL-WB-1");
        // The org id is reused by the red info and the red invoices built later in this class.
        invoice.set("orgid", 100001L);
        bill = IssueInvoiceServiceTest.billOf(invoice);
        assertEquals("0000", IssueInvoiceService.doIssueInvoice(invoice).getErrorCode());
        // Waits on an empty task submitted to the write-back pool, so that the write-back queued
        // by the issue is expected to have run before the surplus is read.
        ThreadPoolsHelper.issueEndWriteBackThreadPool.submit(() -> { }).get();
        blue = BusinessDataServiceHelper.loadSingle(invoice.getPkValue(), "sim_vatinvoice");
        // billOf set the surplus to the invoice's 100, and issuing used all of it. compareTo is
        // used so that scale differences such as 0 versus 0.00 do not matter.
        assertEquals(0, BigDecimal.ZERO.compareTo(surplus()));
    }

    /**
     * Loads the bill again on every call, so the value returned is the one the write-back saved.
     */
    private BigDecimal surplus() {
        return BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "sim_original_bill").getBigDecimal("surplusamount");
    }

    @Test
    public void voidingTheInvoiceGivesItsAmountBackToTheBill() {
        // Voiding the blue invoice should return its 100 to the bill's surplus and bring the main
        // issued amount back to zero.
        InvalidInvoiceWriteBackHelper.writeBack2OriginBillByInvalid(blue);
        assertEquals(0, new BigDecimal("100").compareTo(surplus()));
        assertEquals(0, BigDecimal.ZERO.compareTo(BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "sim_original_bill").getBigDecimal("mainissuedamount")));
    }

    @Test
    public void aFailedRetryKeepsItsCallbackForTheNextTry() {
        // Marks the write-back as not done and then deletes the bill, so the retry driven by the
        // callback cannot succeed.
        blue.set("issuewritebackstatus", "0");
        SaveServiceHelper.save(new DynamicObject[]{blue});
        DataStore.delete("sim_original_bill", new Object[]{bill.getPkValue()});
        DynamicObject callback = BusinessDataServiceHelper.newDynamicObject("invsm_callback_log");
        callback.set("invoicecode", blue.getString("invoicecode"));
        callback.set("invoiceno", blue.getString("invoiceno"));
        callback.set("callback_status", "2");
        // The callback is found through the blue invoice's code and number, copied onto it above.
        IssuedInvoiceWriteBackHelper.writeBack2OriginalBill(Collections.singletonList(callback));
        // After the failure the callback keeps status "2" and its retry count rises from 0 to 1,
        // so a later run picks it up again.
        assertEquals("2", callback.getString("callback_status"));
        assertEquals(1, callback.getLong("retry_times"));
    }

    /**
     * Builds and saves a red special invoice of type 004 for -100 amount and -13 tax, fully
     * reversing the blue one. Its red info shares infocode 4403000000000001 and points at the blue
     * invoice's code and number, which is how the write-back finds the bill.
     */
    private DynamicObject redSpecialInvoice() {
        DynamicObject redInfo = BusinessDataServiceHelper.newDynamicObject("sim_red_info");
        redInfo.set("org", 100001L);
        redInfo.set("infocode", "4403000000000001");
        redInfo.set("originalinvoicecode", blue.getString("invoicecode"));
        redInfo.set("originalinvoiceno", blue.getString("invoiceno"));
        redInfo.set("invoiceamount", new BigDecimal("-100"));
        redInfo.set("totaltax", new BigDecimal("-13"));
        DynamicObject red = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
        red.set("invoicetype", "004");
        red.set("invoicecode", "4400000001");
        red.set("invoiceno", "00000099");
        red.set("orgid", 100001L);
        red.set("infocode", "4403000000000001");
        red.set("issuewritebackstatus", "0");
        red.set("invoiceamount", new BigDecimal("-100"));
        red.set("totaltax", new BigDecimal("-13"));
        SaveServiceHelper.save(new DynamicObject[]{redInfo, red});
        return red;
    }

    @Test
    public void aFullRedSpecialInvoiceWritesBackThroughItsRedInfo() {
        // The red -100 reaches the bill through red info, then the blue invoice, then its bill
        // relation, raising the surplus from 0 back to 100.
        IssuedInvoiceWriteBackHelper.writeBackIssueAmount2OriginBill(redSpecialInvoice());
        assertEquals(0, new BigDecimal("100").compareTo(surplus()));
    }

    /**
     * With the bill deleted, the test expects the write-back to end in a NullPointerException
     * instead of passing silently.
     */
    @Test(expected = NullPointerException.class)
    public void aRedSpecialInvoiceWhoseBillIsGoneFailsItsWriteBack() {
        DynamicObject red = redSpecialInvoice();
        DataStore.delete("sim_original_bill", new Object[]{bill.getPkValue()});
        IssuedInvoiceWriteBackHelper.writeBackIssueAmount2OriginBill(red);
    }

    @Test
    public void aMatchedRedInvoiceIsSharedOutOverTheBillLinesOnce() {
        // A red bill with two lines of -60 amount, -7.80 tax and -1 quantity each, and nothing
        // issued on either line yet.
        DynamicObject redBill = BusinessDataServiceHelper.newDynamicObject("sim_original_bill");
        for (int i = 0; i < 2; i++) {
            DynamicObject line = redBill.getDynamicObjectCollection("sim_original_bill_item").addNew();
            line.set("amount", new BigDecimal("-60"));
            line.set("tax", new BigDecimal("-7.80"));
            line.set("num", new BigDecimal("-1"));
            for (String issued : new String[]{"issuedamount", "issuedtax", "issuednum"}) {
                line.set(issued, BigDecimal.ZERO);
            }
        }
        // The match bill's single line links both bill lines to the one red invoice line.
        DynamicObject matchBill = BusinessDataServiceHelper.newDynamicObject("sim_match_bill");
        DynamicObject matchLine = matchBill.getDynamicObjectCollection("sim_original_bill_item").addNew();
        DynamicObject red = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
        // A type 026 red invoice with contraststatus "10" and one line of -50, -6.50 and -1.
        red.set("invoicetype", "026");
        red.set("contraststatus", "10");
        red.set("issuewritebackstatus", "0");
        red.set("invoiceamount", new BigDecimal("-50"));
        DynamicObject redLine = red.getDynamicObjectCollection("items").addNew();
        redLine.set("amount", new BigDecimal("-50"));
        redLine.set("tax", new BigDecimal("-6.50"));
        redLine.set("num", new BigDecimal("-1"));
        SaveServiceHelper.save(new DynamicObject[]{redBill, matchBill, red});
        // Each bill line gets its own relation to the same match line, giving two paths from the
        // red invoice back to the bill.
        for (DynamicObject billLine : redBill.getDynamicObjectCollection("sim_original_bill_item")) {
            DynamicObject billRelation = BusinessDataServiceHelper.newDynamicObject("sim_matchbill_relation");
            billRelation.set("sbillid", redBill.getPkValue());
            billRelation.set("sdetailid", billLine.getPkValue());
            billRelation.set("tbillid", matchBill.getPkValue());
            billRelation.set("tdetailid", matchLine.getPkValue());
            SaveServiceHelper.save(new DynamicObject[]{billRelation});
        }
        DynamicObject invRelation = BusinessDataServiceHelper.newDynamicObject("sim_match_inv_relation");
        invRelation.set("sbillid", matchBill.getPkValue());
        invRelation.set("sdetailid", matchLine.getPkValue());
        invRelation.set("tbillid", red.getPkValue());
        invRelation.set("tdetailid", redLine.getPkValue());
        SaveServiceHelper.save(new DynamicObject[]{invRelation});

        // Although two relation paths lead to the red invoice, the expected sum of issuedamount
        // over both lines is -50, not -100, so the invoice is counted once. Trailing zeros are
        // stripped so that -50 and -50.00 compare equal.
        IssuedInvoiceWriteBackHelper.writeBackIssueAmount2OriginBill(red);
        DynamicObject written = BusinessDataServiceHelper.loadSingle(redBill.getPkValue(), "sim_original_bill");
        BigDecimal issued = BigDecimal.ZERO;
        for (DynamicObject line : written.getDynamicObjectCollection("sim_original_bill_item")) {
            issued = issued.add(line.getBigDecimal("issuedamount"));
        }
        assertEquals(new BigDecimal("-50").stripTrailingZeros(), issued.stripTrailingZeros());
    }
}

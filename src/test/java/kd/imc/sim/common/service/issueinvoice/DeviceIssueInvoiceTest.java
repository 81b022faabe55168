/*
 * Checks that the invoice built here (issue source 0, a jqbh value, type 026) is supported by the
 * component channel and not by the server channel. It also checks that issuing writes results back
 * onto the same object. A second case, with an item tax of 12 against a header tax of 13, must be
 * refused with code 2002 and leave no invoice number.
 */
package kd.imc.sim.common.service.issueinvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.sim.common.service.issueinvoice.impl.BwServerIssueInvoiceImpl;
import kd.imc.sim.common.service.issueinvoice.impl.ComponentIssueInvoiceImpl;

public class DeviceIssueInvoiceTest {

    /**
     * Builds an unsaved invoice whose header is fixed at 100 + 13 = 113, with one item of amount
     * 100. The itemTax argument sets that item's tax: "13" makes it equal to totaltax, and any
     * other value makes the two differ.
     */
    private static DynamicObject invoice(String itemTax) {
        DynamicObject invoice = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
        invoice.set("orderno", "O1");
        invoice.set("issuesource", "0");
        invoice.set("jqbh", "499000000001");
        invoice.set("invoicetype", "026");
        invoice.set("invoiceamount", new BigDecimal("100"));
        invoice.set("totaltax", new BigDecimal("13"));
        invoice.set("totalamount", new BigDecimal("113"));
        DynamicObject item = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice_item");
        item.set("amount", new BigDecimal("100"));
        item.set("tax", new BigDecimal(itemTax));
        invoice.getDynamicObjectCollection("items").add(item);
        return invoice;
    }

    @Test
    public void aDeviceChannelIssuesItsInvoicesOnly() {
        DynamicObject invoice = invoice("13");
        assertFalse(new BwServerIssueInvoiceImpl().support(invoice));
        assertTrue(new ComponentIssueInvoiceImpl().support(invoice));
        // A successful issue reports error code 0000 and fills fields on the passed invoice: an
        // 8-character invoiceno, and a pdffileurl that ends in that number plus ".pdf".
        MsgResponse issued = new ComponentIssueInvoiceImpl().issue(invoice);
        assertEquals("0000", issued.getErrorCode());
        assertEquals(8, invoice.getString("invoiceno").length());
        assertTrue(invoice.getString("pdffileurl").endsWith(invoice.getString("invoiceno") + ".pdf"));

        // With an item tax of 12, the item no longer matches totaltax 13, so issuing must fail
        // with 2002 and must not set invoiceno.
        DynamicObject wrong = invoice("12");
        assertEquals("2002", new ComponentIssueInvoiceImpl().issue(wrong).getErrorCode());
        assertEquals(null, wrong.get("invoiceno"));
    }
}

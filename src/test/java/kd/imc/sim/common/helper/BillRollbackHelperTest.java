/*
 * Checks that rolling back an invoice puts the amounts recorded on its bill-to-invoice relation
 * back into the bill line's remaining fields, resets the bill's confirm state, and deletes the
 * invoice. It also checks that a second rollback of the same invoice is refused. The bill, its
 * line and the invoice are saved first so they have keys, and then a relation row links all three.
 * Results are read back from the store and from messages collected on the list view in call order.
 */
package kd.imc.sim.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class BillRollbackHelperTest {

    /**
     * One plugin serves both rollbacks, so its view's messages accumulate: index 0 comes from the
     * first rollback and index 1 from the second.
     */
    private final AbstractFormPlugin list = new AbstractFormPlugin() { };

    @Before
    public void reset() {
        DataStore.clear();
    }

    @Test
    public void rollingBackAWaitingInvoiceGivesItsAmountsBackToTheBillLine() {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("sim_original_bill");
        bill.set("billno", "BILL-RB");
        // Header amounts and deviations are set explicitly, and the line's remaining fields are
        // zeroed below. That way the restored values can only come from the relation.
        bill.set("hsbz", "0");
        bill.set("confirmamount", new BigDecimal("100"));
        bill.set("maintaxdeviation", BigDecimal.ZERO);
        bill.set("foreigntaxdifference", BigDecimal.ZERO);
        DynamicObject line = bill.getDynamicObjectCollection("sim_original_bill_item").addNew();
        line.set("amount", new BigDecimal("100"));
        for (String field : new String[]{"remainvalidamount", "remainvalidtax", "remainvalidnum", "taxdeviation", "fromtaxdeviation"}) {
            line.set(field, BigDecimal.ZERO);
        }
        DynamicObject invoice = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
        invoice.set("invoiceamount", new BigDecimal("100"));
        // Bill and invoice are saved together before the relation is built, so the line and
        // invoice key values it references exist.
        SaveServiceHelper.save(new DynamicObject[]{bill, invoice});
        DynamicObject relation = BusinessDataServiceHelper.newDynamicObject("sim_bill_inv_relation");
        relation.set("sbillid", bill.getPkValue());
        relation.set("sdetailid", line.getPkValue());
        relation.set("tbillid", invoice.getPkValue());
        relation.set("ttable", "sim_vatinvoice");
        // Amount 100 and tax 13 are the values the line is expected to get back.
        relation.set("amount", new BigDecimal("100"));
        relation.set("tax", new BigDecimal("13"));
        relation.set("num", new BigDecimal("2"));
        SaveServiceHelper.save(new DynamicObject[]{relation});

        new BillRollbackHelper().rollback(list, new Object[]{invoice.getPkValue()}, "sim_vatinvoice");
        assertEquals("回退成功", ((ListView) list.getView()).getMessages().get(0));
        DynamicObject restored = BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "sim_original_bill");
        DynamicObject restoredLine = restored.getDynamicObjectCollection("sim_original_bill_item").get(0);
        // compareTo ignores scale, so 100 and 100.00 compare equal where equals would not.
        assertEquals(0, new BigDecimal("100").compareTo(restoredLine.getBigDecimal("remainvalidamount")));
        assertEquals(0, new BigDecimal("13").compareTo(restoredLine.getBigDecimal("remainvalidtax")));
        assertEquals("0", restored.getString("confirmstate"));
        // The rolled-back invoice no longer loads.
        assertNull(BusinessDataServiceHelper.loadSingle(invoice.getPkValue(), "sim_vatinvoice"));

        // Rolling back the same id again finds no related bill and reports that it cannot roll
        // back.
        new BillRollbackHelper().rollback(list, new Object[]{invoice.getPkValue()}, "sim_vatinvoice");
        assertEquals("没有关联单据数据，无法回退", ((ListView) list.getView()).getMessages().get(1));
    }
}

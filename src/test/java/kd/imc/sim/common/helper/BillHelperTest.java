/*
 * Checks BillHelper against an in-memory data store that is emptied before each test. It covers
 * the remark checks on bill objects and on split JSON, the follow-on query that opens lists
 * related to selected bills, the refusal of partial red flushes for invoices whose system source
 * is KINGDEE_FI, and the lookup of bill status from configuration. Records are built with a
 * name/value save helper and handed straight to the helper methods. The view collects messages and
 * shown forms in call order, and the assertions index into that order.
 */
package kd.imc.sim.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class BillHelperTest {

    /**
     * Emptying the store before each test stops one test's records from matching another test's
     * queries.
     */
    @Before
    public void reset() {
        DataStore.clear();
    }

    /**
     * Values alternate field name and value, so an odd count throws ArrayIndexOutOfBoundsException
     * when the missing value is read. The object is saved before it is returned, so it already has
     * a primary key.
     */
    private static DynamicObject save(String entity, Object... values) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            object.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }

    /**
     * The line is added after the bill is saved, so the checks below read it from the returned
     * object rather than from a reload.
     */
    private static DynamicObject billWithGoods(String billNo, String remark, String goodsCode) {
        DynamicObject bill = save("sim_original_bill", "billno", billNo, "invoiceremark", remark);
        DynamicObject item = BusinessDataServiceHelper.newDynamicObject("sim_original_bill_item");
        item.set("goodscode", goodsCode);
        bill.getDynamicObjectCollection("sim_original_bill_item").add(item);
        return bill;
    }

    @Test
    public void transportGoodsNeedTheirRemarkOnTheBill() {
        // The first remark has only the 起运地 keyword. The second holds 起运地, 到达地, 货物, 车种 and 车号,
        // which together pass for this goods code. The third goods code needs no remark, so an
        // empty one is enough.
        DynamicObject lacking = billWithGoods("B1", "起运地：上海", "3010101000000000000");
        DynamicObject complete = billWithGoods("B2", "起运地 到达地 货物 车种 车号", "3010101000000000000");
        DynamicObject plain = billWithGoods("B3", "", "1010101000000000000");
        // A batch where no bill fails gives null. Once B1 is in the batch, the failure names B1
        // even though B2 in the same batch passes.
        assertNull(BillHelper.checkBillSpecialGoodCodeRemark(new DynamicObject[]{complete, plain}));
        assertEquals("单据【B1】中缺少特殊类别明细需要的发票备注",
                BillHelper.checkBillSpecialGoodCodeRemark(new DynamicObject[]{complete, lacking}).getFailmsg());
    }

    @Test
    public void aSplitLackingItsRemarkIsReportedThoughALaterSplitHasIt() {
        // Both splits carry bill number B7, and only the first has an empty remark. The expected
        // failure shows that a later complete split does not excuse an earlier lacking one. Unlike
        // the bill check, this message has no 单据 prefix.
        String lacking = "{\"billno\":\"B7\",\"remark\":\"\",\"items\":[{\"goodscode\":\"3050100000000000000\"}]}";
        String complete = "{\"billno\":\"B7\",\"remark\":\"项目名称：甲楼 项目发生地：深圳\",\"items\":[{\"goodscode\":\"3050100000000000000\"}]}";
        assertEquals("【B7】中缺少特殊类别明细需要的发票备注", BillHelper.checkSplitSpecialGoodCodeRemark(
                "{\"data\":{\"k1\":[" + lacking + "," + complete + "]}}", "billlist").getFailmsg());
    }

    @Test
    public void nextQueryOfAnInvalidatedBillOpensItsInvoices() {
        // The anonymous plugin's view is a ListView, which is read below for messages and shown
        // forms.
        AbstractFormPlugin form = new AbstractFormPlugin() { };
        save("sim_vatinvoice", "invoicecode", "3200231130", "invoiceno", "00000002");
        // The invoice code and number fields hold comma-separated lists. Only the first pair
        // matches the saved invoice, and that one match is enough for the invalid-invoice list to
        // open.
        DynamicObject named = save("sim_original_bill", "billsourcetype", "C", "invoicecode", "3200231130,", "invoiceno", "00000002,00000009");
        // An empty invoice code gives no match, so this bill yields the 没有关联数据 message instead of
        // a list.
        DynamicObject unknown = save("sim_original_bill", "billsourcetype", "C", "invoicecode", "", "invoiceno", "77");
        ListView view = (ListView) form.getView();

        BillHelper.nextQuery(form, new Object[]{unknown.getPkValue()});
        assertEquals("没有关联数据", view.getMessages().get(0));
        BillHelper.nextQuery(form, new Object[]{named.getPkValue()});
        assertEquals("sim_invoice_valid_list", ((ListShowParameter) view.getShownForms().get(0)).getBillFormId());

        // A source type A bill with a relation of type 0 to another bill opens the bill list. Two
        // selected ids open one form each in the order given, which is why they land at indexes 1
        // and 2 after the form opened at index 0.
        DynamicObject regular = save("sim_original_bill", "billsourcetype", "A");
        save("sim_bill_relation", "sbillid", regular.getPkValue(), "relationtype", "0", "tbillid", unknown.getPkValue());
        BillHelper.nextQuery(form, new Object[]{regular.getPkValue(), named.getPkValue()});
        assertEquals("sim_original_bill", ((ListShowParameter) view.getShownForms().get(1)).getBillFormId());
        assertEquals("sim_invoice_valid_list", ((ListShowParameter) view.getShownForms().get(2)).getBillFormId());
    }

    @Test
    public void redInfoOfAnArInvoiceMustReverseAllOfIt() {
        // Against an invoice amount of 100, red info R1 reverses -100, all of it, while R2
        // reverses only -60.
        save("sim_vatinvoice", "invoicecode", "C1", "invoiceno", "N1", "systemsource", "KINGDEE_FI",
                "invoiceamount", new BigDecimal("100"));
        DynamicObject whole = save("sim_red_info", "infoserialno", "R1", "invoicecode", "C1", "invoiceno", "N1",
                "invoiceamount", new BigDecimal("-100"));
        DynamicObject part = save("sim_red_info", "infoserialno", "R2", "invoicecode", "C1", "invoiceno", "N1",
                "invoiceamount", new BigDecimal("-60"));
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        rows.add(new ListSelectedRow(whole.getPkValue()));
        // A single full reversal passes and returns null.
        assertNull(BillHelper.checkRedInfoSpecialGoodCodeRemark(rows));
        rows.add(new ListSelectedRow(part.getPkValue()));
        // If the call does not throw, fail raises AssertionError, so the test cannot pass
        // silently.
        try {
            BillHelper.checkRedInfoSpecialGoodCodeRemark(rows);
            fail("partial red flush accepted");
        } catch (KDBizException e) {
            // The message names R2, the only partial reversal in the batch.
            assertEquals("红字信息表R2对应的应收下推发票不允许部分红冲", e.getMessage());
        }
    }

    @Test
    public void billStatusComesFromTheSettingOfItsTable() {
        // With no imc_config row the status defaults to D. A row keyed sim_not_approval_required,
        // with the table name as subkey, holds JSON that maps a source to a status, so ERP maps to
        // B.
        assertEquals("D", BillHelper.getBillStatusByTableName("sim_original_bill", "ERP"));
        save("imc_config", "key", "sim_not_approval_required", "subkey", "sim_original_bill", "value", "{\"ERP\":\"B\"}");
        assertEquals("B", BillHelper.getBillStatusByTableName("sim_original_bill", "ERP"));
    }
}

/*
 * Re-open bills: a bill whose invoice is to be voided and issued again (作废重开) is an invalid
 * bill (billsourcetype "C"); its re-open bill hangs on it through a sim_bill_relation row of
 * relationtype "1" (sbillid the invalid bill, tbillid the re-open bill). Once the original
 * invoice is voided or fully red-flushed, the re-open bill is released for issuing.
 */
package kd.imc.sim.common.helper;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.constant.BillStatusEnum;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;

public class ReOpenInvoiceHelper {

    /**
     * 作废原票后，放开重开单开票
     *
     * @param bill           written-back bill, itself an invalid bill or a bill of the invoice
     * @param invoice        the voided or red-flushed invoice (for a red one, its original)
     * @param invalidBillMap invalid bills already handled in this write-back, by invoice code and number
     */
    public static void issueReOpenInvoice(DynamicObject bill, DynamicObject invoice, Map<String, DynamicObject> invalidBillMap) {
        boolean red = StringUtils.isNotBlank(invoice.getString("originalinvoiceno"));
        String invoiceCode = invoice.getString(red ? "originalinvoicecode" : "invoicecode");
        String invoiceNo = invoice.getString(red ? "originalinvoiceno" : "invoiceno");
        String key = invoiceCode + "_" + invoiceNo;
        if (bill == null || invalidBillMap.containsKey(key)) {
            return;
        }
        DynamicObject invalidBill = "C".equals(bill.getString("billsourcetype")) ? bill
                : BusinessDataServiceHelper.loadSingle("sim_original_bill", "id,billsourcetype",
                new QFilter("invoicecode", "=", invoiceCode).and("invoiceno", "=", invoiceNo).and("billsourcetype", "=", "C").toArray());
        invalidBillMap.put(key, invalidBill);
        if (invalidBill == null) {
            return;
        }
        DynamicObject relation = BusinessDataServiceHelper.loadSingle("sim_bill_relation", "tbillid",
                new QFilter("sbillid", "=", invalidBill.getPkValue()).and("relationtype", "=", "1").toArray());
        if (relation == null) {
            return;
        }
        DynamicObject reOpenBill = BusinessDataServiceHelper.loadSingle(relation.get("tbillid"), "sim_original_bill");
        if (reOpenBill != null) {
            reOpenBill.set("billstatus", BillStatusEnum.AUDIT.getCode());
            ImcSaveServiceHelper.update(reOpenBill);
        }
    }
}

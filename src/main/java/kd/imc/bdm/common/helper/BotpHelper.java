/*
 * Bills pushed down from accounts receivable (system source KINGDEE_FI) and the rules on their
 * invoices: such a blue invoice is red-flushed in full only.
 */
package kd.imc.bdm.common.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.model.BaseInvoice;
import kd.imc.bdm.common.util.InvoiceUtils;

public class BotpHelper {

    public static final String AR_SYSTEM_SOURCE = "KINGDEE_FI";

    public static boolean isFromAr(String systemSource) {
        return AR_SYSTEM_SOURCE.equals(systemSource);
    }

    /** Whether a bill is related to the invoice that carries the order number. */
    public static boolean isExistBillByInvoiceOrderNo(BaseInvoice invoice) {
        DynamicObject stored = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", "id",
                new QFilter("orderno", "=", invoice.getOrderno()).toArray());
        return stored != null && QueryServiceHelper.exists("sim_bill_inv_relation",
                new QFilter("tbillid", "=", stored.getPkValue()).toArray());
    }

    /** A red info table whose blue invoice came from accounts receivable must reverse all of it. */
    public static void checkRedInfoPartRed(DynamicObject[] redInfos) {
        if (redInfos == null) {
            return;
        }
        for (DynamicObject redInfo : redInfos) {
            DynamicObject blue = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", "systemsource,invoiceamount",
                    InvoiceUtils.getInvoiceFilter(redInfo.getString("invoicecode"), redInfo.getString("invoiceno")).toArray());
            BigDecimal redAmount = redInfo.getBigDecimal("invoiceamount");
            if (blue != null && isFromAr(blue.getString("systemsource"))
                    && redAmount.abs().compareTo(blue.getBigDecimal("invoiceamount")) < 0) {
                throw new MsgException(String.format(ResManager.loadKDString("红字信息表%s对应的应收下推发票不允许部分红冲",
                        "BotpHelper_0", "imc-bdm-common"), redInfo.getString("infoserialno")));
            }
        }
    }

    /**
     * Combine data of a closed bill's lines: what the lines were combined into invoices with so
     * far, in local currency (combinelocalamount), bill currency (combineamount) and quantity.
     */
    public static void calBillCombineData(DynamicObject bill) {
        boolean foreign = CurrencyHelper.isFrom(bill.getDynamicObject("fromcurr"));
        for (DynamicObject item : bill.getDynamicObjectCollection("sim_original_bill_item")) {
            item.set("combinelocalamount", item.getBigDecimal("issuedtotaltaxamount"));
            item.set("combineamount", item.getBigDecimal(foreign ? "fromissuedtaxamount" : "issuedtotaltaxamount"));
            item.set("combinenum", item.getBigDecimal("issuednum"));
        }
    }
}

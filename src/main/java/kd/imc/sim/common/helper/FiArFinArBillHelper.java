/*
 * Links between invoices and payable bills of finance (ap_finapbill_inv_relation: invoiceid).
 */
package kd.imc.sim.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class FiArFinArBillHelper {

    /** An invoice that a payable bill uses may not be red-flushed or voided. */
    public static boolean isCanRedOrCancel(DynamicObject invoice) {
        return !QueryServiceHelper.exists("ap_finapbill_inv_relation", new QFilter("invoiceid", "=", invoice.getPkValue()).toArray());
    }
}

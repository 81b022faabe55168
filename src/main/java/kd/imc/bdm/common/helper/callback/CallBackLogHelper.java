/*
 * Links used when writing callback logs.
 */
package kd.imc.bdm.common.helper.callback;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CallBackLogHelper {

    /** The relation from the receivable bill (sbillid) to the invoice, or null. */
    public static DynamicObject getFiBillRelation(DynamicObject invoice) {
        return BusinessDataServiceHelper.loadSingle("sim_bill_inv_relation", "sbillid,tbillid",
                new QFilter("tbillid", "=", invoice.getPkValue()).toArray());
    }
}

/*
 * Records of failed issues that the automatic issue retries (sim_fail_auto_issue), one per order.
 */
package kd.imc.sim.common.helper;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.util.GBKUtils;

public class IssueInvoiceFailHelper {

    /** Adds the order's record, or counts one more failure on it, with the latest message. */
    public static void createFailAutoIssueRecord(DynamicObject invoice, String errorMsg, String errorCode) {
        DynamicObject record = BusinessDataServiceHelper.loadSingle("sim_fail_auto_issue", "",
                new QFilter("orderno", "=", invoice.getString("orderno")).toArray());
        if (record == null) {
            record = BusinessDataServiceHelper.newDynamicObject("sim_fail_auto_issue");
            record.set("orderno", invoice.getString("orderno"));
            record.set("invoiceid", invoice.getPkValue());
            record.set("failcount", 0);
        }
        record.set("failcount", record.getInt("failcount") + 1);
        record.set("errcode", errorCode);
        record.set("failmsg", GBKUtils.cutGBKString(errorMsg, 200));
        record.set("failtime", new Date());
        ImcSaveServiceHelper.save(record);
    }
}

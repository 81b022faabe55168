/*
 * Device (machine number, jqbh) rules of red info tables.
 */
package kd.imc.bdm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.util.InvoiceUtils;

import org.apache.commons.lang3.StringUtils;

public class EquipmentHelper {

    /** A red info table with a device must name the device that issued its blue invoice. */
    public static void checkOriginalBillJQBH(DynamicObject redInfo) {
        String jqbh = redInfo.getString("jqbh");
        if (StringUtils.isBlank(jqbh)) {
            return;
        }
        DynamicObject blue = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", "jqbh",
                InvoiceUtils.getInvoiceFilter(redInfo.getString("invoicecode"), redInfo.getString("invoiceno")).toArray());
        if (blue != null && StringUtils.isNotBlank(blue.getString("jqbh")) && !jqbh.equals(blue.getString("jqbh"))) {
            throw new MsgException(String.format(ResManager.loadKDString("红字信息表%1$s的机器编号%2$s与蓝字发票的机器编号%3$s不一致",
                    "EquipmentHelper_0", "imc-bdm-common"), redInfo.getString("infoserialno"), jqbh, blue.getString("jqbh")));
        }
    }
}

/*
 * How an enterprise issues its all-electronic invoices: channel "lqpt" on its bdm_enterprise_baseinfo
 * means through the tax platform (lqpt), any other through the all-electronic invoice service.
 */
package kd.imc.bdm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.bdm.common.util.TaxUtils;

public class EnterpriseHelper {

    public static boolean isLqptChannel(String taxNo) {
        DynamicObject enterprise = TaxUtils.getEnterprise(taxNo);
        return enterprise != null && "lqpt".equals(enterprise.getString("channel"));
    }
}

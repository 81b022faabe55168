/*
 * Issue policy: the people named on an invoice default to the seller enterprise's settings.
 */
package kd.imc.bdm.common.helper;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.bdm.common.util.TaxUtils;

public class IssuePolicyHelper {

    /** Fills an empty drawer, payee and reviewer from the seller's enterprise (bdm_enterprise_baseinfo). */
    public static void makeIssuePolicy(DynamicObject invoice) {
        DynamicObject enterprise = TaxUtils.getEnterprise(invoice.getString("salertaxno"));
        if (enterprise == null) {
            return;
        }
        for (String person : new String[]{"drawer", "payee", "reviewer"}) {
            if (StringUtils.isBlank(invoice.getString(person)) && StringUtils.isNotBlank(enterprise.getString(person))) {
                invoice.set(person, enterprise.getString(person));
            }
        }
    }
}

/*
 * Buyer titles (bdm_invice_title_strate) kept from issued invoices, when the organization's
 * setting (imc_config key inv_title_setting, subkey the org id, value "1") asks for it.
 */
package kd.imc.bdm.common.helper;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;

public class InvTitleSettingHelper {

    /** Adds the invoice's buyer as a title of the organization, or refreshes the title of that name. */
    public static void dealInvTitleBySetting(DynamicObject invoice) {
        Long orgId = DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid"));
        String buyerName = invoice.getString("buyername");
        if (StringUtils.isBlank(buyerName) || !"1".equals(ImcConfigUtil.getValue("inv_title_setting", String.valueOf(orgId)))) {
            return;
        }
        DynamicObject title = BusinessDataServiceHelper.loadSingle("bdm_invice_title_strate", "",
                new QFilter("org", "=", orgId).and("name", "=", buyerName).toArray());
        if (title == null) {
            title = BusinessDataServiceHelper.newDynamicObject("bdm_invice_title_strate");
            title.set("org", orgId);
            title.set("name", buyerName);
            title.set("status", "1");
        }
        title.set("taxno", invoice.getString("buyertaxno"));
        title.set("addr", invoice.getString("buyeraddr"));
        title.set("openingbank", invoice.getString("buyerbank"));
        title.set("mobilephone", invoice.getString("buyerphone"));
        title.set("email", invoice.getString("buyeremail"));
        ImcSaveServiceHelper.save(title);
    }
}

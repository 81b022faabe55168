/*
 * Permission checks: a user holds a permission item in an organization when a row of
 * perm_userpermission grants it (user, org, permitem).
 */
package kd.imc.bdm.common.helper;

import kd.bos.context.RequestContext;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.constant.ImcPermItemEnum;

public class PermissionHelper {

    public static boolean checkOrgPermission(AbstractFormPlugin form, ImcPermItemEnum permission, String formId, Long orgId) {
        QFilter filter = new QFilter("user", "=", RequestContext.get().getUserId()).and("org", "=", orgId)
                .and("permitem", "=", permission.getPermId());
        return QueryServiceHelper.exists("perm_userpermission", filter.toArray());
    }
}

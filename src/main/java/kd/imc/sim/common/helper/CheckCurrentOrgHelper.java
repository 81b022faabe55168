/*
 * Checks that the current user holds a given permission on every organization referenced by a
 * batch of selected records. It throws KDBizException naming the first organization that fails.
 * The org field key is taken from the entity type of the first record and used for all of them.
 * checkPermissonAndIsSameOrg adds a rule that all records share one organization.
 */
package kd.imc.sim.common.helper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.imc.bdm.common.constant.ImcPermItemEnum;
import kd.imc.bdm.common.helper.PermissionHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;

public class CheckCurrentOrgHelper {

    /**
     * 检查当前操作数据是否属于同一个核算组织，是否有权限
     */
    public static void checkPermissonAndIsSameOrg(AbstractFormPlugin form, ImcPermItemEnum permission, DynamicObject[] objs) {
        // Permission is checked first. The same-org rule only runs when every organization in the
        // selection passes.
        Set<DynamicObject> orgSet = CheckCurrentOrgHelper.checkSelectRowsCurrentAuthor(form, permission, objs);
        if (orgSet.size() > 1) {
            throw new KDBizException(ResManager.loadKDString("当前操作数据来源于多个不同核算组织，请选择同一核算组织的数据操作","CheckCurrentOrgHelper_0","imc-sim-common"));
        }
    }

    public static Set<DynamicObject> checkSelectRowsCurrentAuthor(AbstractFormPlugin form, ImcPermItemEnum permission, DynamicObject[] objs) {
        // Passes an empty formid to the four-argument overload.
        return checkSelectRowsCurrentAuthor(form, permission, "", objs);
    }

    public static Set<DynamicObject> checkSelectRowsCurrentAuthor(AbstractFormPlugin form, ImcPermItemEnum permission, String formid, DynamicObject[] objs) {
        // An empty selection returns an empty set, so no permission is checked and the same-org
        // rule passes.
        if (objs.length == 0) {
            return new HashSet<>(1);
        }
        String name = objs[0].getDynamicObjectType().getName();
        String orgKey = getOrgKey(name);
        // Org references are collected into a set, so a repeated organization is checked once. The
        // size of this set is what the same-org rule compares with one.
        Set<DynamicObject> orgs = Arrays.stream(objs).map(o -> o.getDynamicObject(orgKey)).collect(Collectors.toSet());
        for (DynamicObject org : orgs) {
            if (!PermissionHelper.checkOrgPermission(form, permission, formid, DynamicObjectUtil.getDynamicObjectLongValue(org))) {
                throw new KDBizException(String.format(ResManager.loadKDString("您没有%1$s组织的%2$s权限，请重新选择数据","CheckCurrentOrgHelper_2","imc-sim-common"), org.getString("name"), permission.getDescription()));
            }
        }
        return orgs;
    }

    private static String getOrgKey(String entityName) {
        // Red info and summary entities keep their organization in "org". The other named entities
        // and any unknown type use "orgid".
        switch (entityName) {
            case "sim_vatinvoice":
                return "orgid";
            case "sim_original_bill":
                return "orgid";
            case "sim_red_info":
                return "org";
            case "sim_lqpt_summary":
                return "org";
            default:
                return "orgid";
        }
    }
}

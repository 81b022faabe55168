/*
 * An organization's enterprise (bdm_org, keyed by the organization id, with its epinfo in
 * bdm_enterprise_baseinfo) and the qualifications kept on the enterprise by tax number.
 */
package kd.imc.bdm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TaxUtils {

    public static DynamicObject getEpInfoByOrg(long orgId) {
        return BusinessDataServiceHelper.loadSingle(orgId, "bdm_org");
    }

    /** The enterprise with the tax number, or null. */
    public static DynamicObject getEnterprise(String taxNo) {
        return BusinessDataServiceHelper.loadSingle("bdm_enterprise_baseinfo", "", new QFilter("number", "=", taxNo).toArray());
    }

    public static boolean isTobaccoEnterprise(String taxNo) {
        return hasQualification(taxNo, "istobacco");
    }

    public static boolean isOilEnterpriseByTaxNo(String taxNo) {
        return hasQualification(taxNo, "isoil");
    }

    public static boolean isPurchaseEnterpriseByTaxNo(String taxNo) {
        return hasQualification(taxNo, "ispurchase");
    }

    private static boolean hasQualification(String taxNo, String field) {
        DynamicObject enterprise = getEnterprise(taxNo);
        return enterprise != null && enterprise.getBoolean(field);
    }
}

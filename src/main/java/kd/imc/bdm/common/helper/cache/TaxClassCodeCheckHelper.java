/*
 * Looks up the tax platform's tax classification codes (bdm_lqpt_spbm) by code number.
 */
package kd.imc.bdm.common.helper.cache;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class TaxClassCodeCheckHelper {

    /** The code record with this number (its simplename is the goods' short name); null when there is none. */
    public static DynamicObject geTaxCode(String taxCode) {
        QFilter filter = new QFilter("number", "=", taxCode);
        return BusinessDataServiceHelper.loadFromCache("bdm_lqpt_spbm", "number,simplename", filter.toArray())
                .values().stream().findFirst().orElse(null);
    }
}

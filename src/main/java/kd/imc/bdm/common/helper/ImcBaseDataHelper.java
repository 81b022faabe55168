/*
 * Filters for the basic data an organization may use.
 */
package kd.imc.bdm.common.helper;

import kd.bos.orm.query.QFilter;

public class ImcBaseDataHelper {

    /** Enabled goods of the organization. */
    public static QFilter getGoodsInfoFilter(Long orgId) {
        return new QFilter("createorg", "=", orgId).and("enable", "=", "1");
    }

    /** Red confirmation bills of the organization. */
    public static QFilter getRedConfirmFilter(Object orgId) {
        return new QFilter("orgid", "=", orgId);
    }
}

/*
 * Filters by id sets, as the organization and bill helpers build them.
 */
package kd.imc.bdm.common.helper;

import java.util.Collection;

import kd.bos.orm.query.QFilter;

public class OrgHelper {

    public static QFilter getIdFilter(Collection<?> ids) {
        return getIdFilter(ids, "id");
    }

    public static QFilter getIdFilter(Collection<?> ids, String field) {
        return new QFilter(field, "in", ids);
    }
}

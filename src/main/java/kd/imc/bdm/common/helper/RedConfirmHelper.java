/*
 * Red confirmation bills.
 */
package kd.imc.bdm.common.helper;

import kd.bos.orm.query.QFilter;

public class RedConfirmHelper {

    /** The organization's red confirmation bill with the number. */
    public static QFilter getFilter(String number, Long orgId) {
        return ImcBaseDataHelper.getRedConfirmFilter(orgId).and("number", "=", number);
    }
}

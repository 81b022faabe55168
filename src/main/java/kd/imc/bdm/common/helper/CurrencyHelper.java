/*
 * Currencies of bills.
 */
package kd.imc.bdm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;

public class CurrencyHelper {

    /** 本位币 */
    public static final String LOCAL_CURRENCY = "CNY";

    /** Whether the bill's currency is a foreign one: set, and not the local currency. */
    public static boolean isFrom(DynamicObject currency) {
        return currency != null && !LOCAL_CURRENCY.equalsIgnoreCase(currency.getString("number"));
    }
}

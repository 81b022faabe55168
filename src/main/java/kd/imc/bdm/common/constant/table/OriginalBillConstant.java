/*
 * Values of the original (business) bill table.
 */
package kd.imc.bdm.common.constant.table;

public class OriginalBillConstant {

    /** Source types whose red-flush data is kept when a bill is rolled back. */
    private static final String[] SPECIAL_SOURCE_TYPES = {"2", "3"};

    public static boolean isSpecialSourcType(String billSourceType) {
        for (String type : SPECIAL_SOURCE_TYPES) {
            if (type.equals(billSourceType)) {
                return true;
            }
        }
        return false;
    }
}

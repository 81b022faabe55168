/*
 * Values of the goods information table.
 */
package kd.imc.bdm.common.constant.table;

public class GoodsInfoConstant {

    /** The units a refined-oil row may be measured in. */
    public static String[] getOilUnit() {
        return new String[]{"吨", "升"};
    }
}

/*
 * Constants of bills.
 */
package kd.imc.sim.common.constant;

public class BillConstant {

    /** 清单发票的提示行商品名称 */
    public static final String TIP_ITEM_DETAIL = "(详见销货清单)";
}

/*
 * Lists red confirmation bill statuses, each with a Chinese description and a two-digit code from
 * 01 to 10. One lookup goes from code to description, and two predicates test whether a code is
 * one of the statuses 01 to 04.
 */
package kd.imc.sim.common.constant;

import com.google.common.collect.ImmutableSet;

import java.util.Arrays;
import java.util.Objects;

public enum RedConfirmStatusEnum {

    /**
     * 确认单状态
     */
    NO_CONFIRM("无需确认","01"),
    BUYER_CONFIRM("销方录入待购方确认","02"),
    SELLER_CONFIRM("购方录入待销方确认","03"),
    ALL_CONFIRM("购销双方已确认","04"),
    SALES_DISCOUNTS("作废（销方录入购方否认）","05"),
    SELLER_CANCEL("作废（购方录入销方否认）","06"),
    TIME_CANCEL("作废（超72小时未确认）","07"),
    CREATOR_REVOKE("作废（发起方已撤销）","08"),
    CONFIRM_REVOKE("作废（确认后撤销）","09"),
    EXCEPTION_CONFIRM("作废（异常凭证）","10");

    private String desc;
    private String billCode;
    RedConfirmStatusEnum(String desc, String billCode) {
        this.desc = desc;
        this.billCode = billCode;
    }

    public String getDesc() {
        return desc;
    }
    public String getBillCode() {
        return billCode;
    }
    /**
     * Matches the argument against billCode, not desc, and returns the description, e.g. 04 gives
     * 购销双方已确认; an unknown or null code makes requireNonNull throw NullPointerException.
     */
    public static String getBillCodeByDesc(String billCode) {
        return Objects.requireNonNull(Arrays.stream(RedConfirmStatusEnum.values()).filter(e -> e.getBillCode().equals(billCode)).
                findFirst().orElse(null)).getDesc();
    }
    /**
     * Both predicates build a fresh set of codes 01 to 04 on each call and give the same answer
     * for any input.
     */
    public static boolean isRevokeRed(String confirmStatus) {
        return ImmutableSet.of(NO_CONFIRM.billCode,BUYER_CONFIRM.billCode,SELLER_CONFIRM.billCode,
                ALL_CONFIRM.billCode).contains(confirmStatus);
    }
    public static boolean isQuickRedByNumber(String confirmStatus) {
        return ImmutableSet.of(NO_CONFIRM.billCode,BUYER_CONFIRM.billCode,SELLER_CONFIRM.billCode,
                ALL_CONFIRM.billCode).contains(confirmStatus);
    }
}

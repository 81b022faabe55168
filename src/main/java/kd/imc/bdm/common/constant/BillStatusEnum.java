/*
 * Statuses of a bill in its approval flow.
 */
package kd.imc.bdm.common.constant;

/**
 * Each constant pairs a one-letter code, A to D in declaration order, with a Chinese label;
 * getCode gives the letter, getDesc the label, and no lookup from a code is offered.
 */
public enum BillStatusEnum {

    SAVE("A", "暂存"),
    SUBMIT("B", "已提交"),
    AUDIT("C", "已审核"),
    NO_APPROVAL_REQUIRED("D", "无需审核");

    private final String code;
    private final String desc;

    BillStatusEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}

/*
 * Blue (normal) or red (negative) invoice.
 */
package kd.imc.bdm.common.constant;

public enum IssueType {

    BLUE_INVOICE("0", "蓝字发票"),
    RED_INVOICE("1", "红字发票");

    private final String code;
    private final String desc;

    IssueType(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * The code is read through getTypeCode, not getCode: "0" for a blue invoice, "1" for a red
     * one.
     */
    public String getTypeCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}

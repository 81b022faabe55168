/*
 * How many copies a paper invoice prints in.
 */
package kd.imc.bdm.common.constant;

public enum InvoiceFormsEnum {

    TWOFORMS("2", "二联"),
    THREEFORMS("3", "三联"),
    SIXFORMS("6", "六联"),
    /**
     * NONE has an empty code and an empty label, so it stands for an invoice without a copy count;
     * the other codes equal their copy counts, e.g. THREEFORMS is "3".
     */
    NONE("", "");

    private final String code;
    private final String desc;

    InvoiceFormsEnum(String code, String desc) {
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

/*
 * Kinds of callback log rows.
 */
package kd.imc.bdm.common.enums;

public enum CallBackLogTypeEnum {

    invoice("1", "发票回调"),
    invoiceError("2", "发票异常回调"),
    billError("3", "单据异常回调");

    private final String code;
    private final String desc;

    CallBackLogTypeEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * The code is read through getValue, not getCode: "1" invoice, "2" invoice error, "3" bill
     * error callback.
     */
    public String getValue() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}

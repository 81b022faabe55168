/*
 * Interface codes of the callbacks sent to business systems.
 */
package kd.imc.bdm.common.constant;

/**
 * Each code is a lowercase snake_case string, e.g. INVOICE_OPEN gives "invoice_open" through
 * getCode, while getDesc gives only a Chinese label; no lookup from a code is offered.
 */
public enum OpenApiCallbackInterfaceCodeEnum {

    INVOICE_OPEN("invoice_open", "开票回调"),
    INVOICE_CANCEL("invoice_cancel", "作废回调"),
    BILL_WITHDRAW("bill_withdraw", "单据回撤");

    private final String code;
    private final String desc;

    OpenApiCallbackInterfaceCodeEnum(String code, String desc) {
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

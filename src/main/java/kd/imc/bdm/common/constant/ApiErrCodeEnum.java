/*
 * Error codes the open API answers with, each with its message (a %s takes the tax number).
 */
package kd.imc.bdm.common.constant;

public enum ApiErrCodeEnum {

    OK("0000", "成功"),
    ERROR("9999", "失败"),
    BILL_PUSH_BILL_ERROR("1001", "单据数据有误"),
    BILL_PUSH_BILLNO_ERROR("1002", "单据编号有误"),
    BILL_PUSH_INVOICETYPE_ERROR("1003", "发票种类有误"),
    BILL_PUSH_ITEM_ERROR("1004", "单据明细有误"),
    ALLE_NOT_LOGIN("1101", "税号%s需要登录电子税局"),
    ALLE_NOT_AUTH("1102", "税号%s需要进行电子税局身份认证");

    private final String code;
    private final String desc;

    ApiErrCodeEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return desc;
    }
}

/*
 * Service groups an enterprise may be granted.
 */
package kd.imc.bdm.common.constant;

public enum PermissionEnum {

    ISSUE_INVOICE_SERVICE("1", "开票服务"),
    RECEIVE_INVOICE_SERVICE("2", "收票服务");

    private final String code;
    private final String desc;

    PermissionEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * The code is read through getPermissionNo, not getCode: "1" for the invoice-issuing service,
     * "2" for the invoice-receiving service.
     */
    public String getPermissionNo() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}

/*
 * Interfaces of the all-electronic invoice service, each with its request path.
 */
package kd.imc.bdm.common.constant.allele;

public enum AllEleInterfaceTypeEnum {

    LOGIN_CHECK("/api/login/check", "登录检查"),
    OPEN_INVOICE("/api/invoice/open", "开具发票"),
    QUERY_CREDIT_QUOTA("/api/credit/quota", "查询授信额度");

    private final String code;
    private final String desc;

    AllEleInterfaceTypeEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * The code is itself a request path starting with "/api/", returned unchanged, e.g.
     * OPEN_INVOICE gives "/api/invoice/open"; getDesc gives only a Chinese label.
     */
    public String getRequestPath() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}

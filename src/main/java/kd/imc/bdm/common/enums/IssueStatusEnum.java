/*
 * Issue statuses of an invoice.
 */
package kd.imc.bdm.common.enums;

/**
 * Codes run "0" issued, "1" failed, "2" in progress, "3" waiting; the names are lowercase, so
 * valueOf needs e.g. "ok", not "OK".
 */
public enum IssueStatusEnum {

    ok("0", "开具成功"),
    failed("1", "开具失败"),
    underway("2", "开具中"),
    wait("3", "待开具");

    private final String code;
    private final String desc;

    IssueStatusEnum(String code, String desc) {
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

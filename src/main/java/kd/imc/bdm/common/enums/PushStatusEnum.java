/*
 * Statuses of pushing an issued invoice to the buyer.
 */
package kd.imc.bdm.common.enums;

/**
 * "0" means no push needed, then "1" pushing, "2" pushed, "3" failed; failed is "3" here but "1"
 * in IssueStatusEnum.
 */
public enum PushStatusEnum {

    none("0", "无需推送"),
    underway("1", "推送中"),
    success("2", "推送成功"),
    failed("3", "推送失败");

    private final String code;
    private final String desc;

    PushStatusEnum(String code, String desc) {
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

/*
 * How a buyer's phone number is checked.
 */
package kd.imc.bdm.common.constant;

/**
 * "0" keeps the default phone check and "1" turns it off; getCode returns that value, while
 * getDesc only gives a label for display.
 */
public enum CheckPhoneEnum {

    DEFAULT("0", "默认校验"),
    NONE("1", "不校验");

    private final String code;
    private final String desc;

    CheckPhoneEnum(String code, String desc) {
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

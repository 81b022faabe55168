/*
 * Result codes of an issue request.
 */
package kd.imc.bdm.common.message.constant;

public enum ErrorType {

    /**
     * Codes are four-digit strings; FAIL's 9999 equals the errorCode a MsgException starts with.
     */
    SUCCESS("0000", "成功"),
    SUBMITED("0010", "已提交"),
    FAIL("9999", "失败");

    private final String code;
    private final String desc;

    ErrorType(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the description, not name(): FAIL.getName() gives 失败, FAIL.name() gives FAIL.
     */
    public String getName() {
        return desc;
    }
}

/*
 * Error codes of invoice file building.
 */
package kd.imc.bdm.file.util;

public enum ErrorType {

    /** The invoice data given to build a file is wrong. */
    USER_ERROR_A0420("A0420", "用户请求参数错误");

    public final String errcode;
    public final String errmsg;

    ErrorType(String errcode, String errmsg) {
        this.errcode = errcode;
        this.errmsg = errmsg;
    }
}

/*
 * A business error with a code and a message, as the open API reports it.
 */
package kd.imc.bdm.common.message.exception;

public class MsgException extends RuntimeException {

    private static final long serialVersionUID = 1L;
    private String errorCode = "9999";
    private final String errorMsg;

    public MsgException(String errorMsg) {
        super(errorMsg);
        this.errorMsg = errorMsg;
    }

    public MsgException(String errorCode, String errorMsg) {
        super(errorMsg);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}

/*
 * Stand-in for the platform's business exception.
 */
package kd.bos.exception;

public class KDBizException extends RuntimeException {

    private static final long serialVersionUID = 1L;
    private ErrorCode errorCode;

    /** A plain message carries a general business error code with that message. */
    public KDBizException(String message) {
        super(message);
        this.errorCode = new ErrorCode("bizException", message);
    }

    public KDBizException(ErrorCode errorCode, Object... args) {
        super(errorCode.getMessage() == null ? null : String.format(errorCode.getMessage(), args));
        this.errorCode = errorCode;
    }

    public KDBizException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(errorCode.getMessage() == null ? String.valueOf(cause.getMessage()) : String.format(errorCode.getMessage(), args), cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}

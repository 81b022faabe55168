/*
 * Stand-in for the platform's error code: a code and its message pattern.
 */
package kd.bos.exception;

public class ErrorCode {

    private String code;
    private String message;

    public ErrorCode() {
    }

    public ErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

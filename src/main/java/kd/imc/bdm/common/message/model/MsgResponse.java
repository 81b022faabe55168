/*
 * The answer to an issue request: a result code, a message and the response data (JSON).
 */
package kd.imc.bdm.common.message.model;

public class MsgResponse {

    /**
     * Only setMsgId fills this; valueOfError leaves it null.
     */
    private String msgId;
    private String errorCode;
    private String errorMsg;
    /**
     * Held as a plain String; nothing in this class parses or checks it.
     */
    private String respData;

    /**
     * Sets only code and message, so msgId and respData stay null on an error reply; for example
     * valueOfError(ErrorType.FAIL.getCode(), e.getErrorMsg()) yields errorCode 9999 and no data,
     * and readers of respData must expect null.
     */
    public static MsgResponse valueOfError(String errorCode, String errorMsg) {
        MsgResponse response = new MsgResponse();
        response.setErrorCode(errorCode);
        response.setErrorMsg(errorMsg);
        return response;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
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

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getRespData() {
        return respData;
    }

    public void setRespData(String respData) {
        this.respData = respData;
    }
}

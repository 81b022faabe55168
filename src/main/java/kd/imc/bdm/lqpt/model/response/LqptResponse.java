/*
 * The tax platform's (lqpt) answer: an error code ("0000" on success), its description and the
 * data of the call.
 */
package kd.imc.bdm.lqpt.model.response;

public class LqptResponse {

    public static final String SUCCESS = "0000";

    private String errcode;
    private String description;
    private Object data;

    public boolean success() {
        return SUCCESS.equals(errcode);
    }

    public String getErrcode() {
        return errcode;
    }

    public void setErrcode(String errcode) {
        this.errcode = errcode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}

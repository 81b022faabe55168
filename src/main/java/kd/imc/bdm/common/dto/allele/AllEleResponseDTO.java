/*
 * The answer of the all-electronic invoice service: success, error code, description and data.
 */
package kd.imc.bdm.common.dto.allele;

/**
 * Unlike ComponentResponse, success is a stored flag, not derived from errcode, so the two can
 * disagree.
 */
public class AllEleResponseDTO<T> {

    private boolean success;
    private String errcode;
    private String description;
    /**
     * Generic body of type T chosen by the caller, null until set or passed to the four-argument
     * constructor.
     */
    private T data;

    public AllEleResponseDTO() {
    }

    public AllEleResponseDTO(boolean success, String errcode, String description, T data) {
        this.success = success;
        this.errcode = errcode;
        this.description = description;
        this.data = data;
    }

    /**
     * With the no-argument constructor this reads false until setSuccess runs, so a default object
     * counts as a failure.
     */
    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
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

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}

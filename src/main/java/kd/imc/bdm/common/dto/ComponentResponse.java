/*
 * The answer of the tax component: code ("0000" is success), description, count, response body
 * and extra data.
 */
package kd.imc.bdm.common.dto;

/**
 * Generic answer whose body type T is chosen by the caller; isSucess reads only the code, never
 * description or total.
 */
public class ComponentResponse<T> {

    private String code;
    private String description;
    /**
     * total has no setter, so only the five-argument constructor sets it; the no-argument one
     * leaves it 0 and extra null.
     */
    private int total;
    private T response;
    private Object extra;

    public ComponentResponse() {
    }

    public ComponentResponse(String code, String description, int total, T response, Object extra) {
        this.code = code;
        this.description = description;
        this.total = total;
        this.response = response;
        this.extra = extra;
    }

    /**
     * Success only when code is exactly "0000"; a null code or any other, e.g. "9999", gives
     * false, and null cannot throw because the literal is on the left.
     */
    public boolean isSucess() {
        return "0000".equals(code);
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getTotal() {
        return total;
    }

    public T getResponse() {
        return response;
    }

    public void setResponse(T response) {
        this.response = response;
    }

    public Object getExtra() {
        return extra;
    }
}

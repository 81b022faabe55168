/*
 * A request to the tax component: operation code (czlx), request body, device number and serial.
 */
package kd.imc.bdm.common.dto;

public class ComponentRequest {

    private String czlx;
    private Object request;
    private String jqbh;
    private String serialNo;

    public ComponentRequest(String czlx, Object request, String jqbh, String serialNo) {
        this.czlx = czlx;
        this.request = request;
        this.jqbh = jqbh;
        this.serialNo = serialNo;
    }

    public String getCzlx() {
        return czlx;
    }

    public Object getRequest() {
        return request;
    }

    public String getJqbh() {
        return jqbh;
    }

    public String getSerialNo() {
        return serialNo;
    }
}

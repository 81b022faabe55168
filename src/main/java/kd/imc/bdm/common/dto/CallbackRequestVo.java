/*
 * A callback to a business system: the interface code and its data.
 */
package kd.imc.bdm.common.dto;


public class CallbackRequestVo {

    private Object data;
    private String interfaceCode;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getInterfaceCode() {
        return interfaceCode;
    }

    public void setInterfaceCode(String interfaceCode) {
        this.interfaceCode = interfaceCode;
    }

}

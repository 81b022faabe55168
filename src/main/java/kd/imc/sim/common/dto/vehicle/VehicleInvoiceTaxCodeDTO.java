/*
 * Tax classification code of a vehicle invoice request.
 */
package kd.imc.sim.common.dto.vehicle;

public class VehicleInvoiceTaxCodeDTO {

    /** 税收分类编码 */
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}

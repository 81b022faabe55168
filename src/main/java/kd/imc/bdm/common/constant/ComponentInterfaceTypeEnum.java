/*
 * Operations of the tax component, each with its operation code (czlx).
 */
package kd.imc.bdm.common.constant;

public enum ComponentInterfaceTypeEnum {

    INVOICE_OPEN("invoice_open"),
    VEHICLE_INVOICE_OPEN("vehicle_invoice_open"),
    VEHICLE_INVOICE_RED("vehicle_invoice_red");

    private final String czlx;

    ComponentInterfaceTypeEnum(String czlx) {
        this.czlx = czlx;
    }

    public String getCzlx() {
        return czlx;
    }
}

/*
 * One freight row of a goods-transport bill.
 */
package kd.imc.bdm.common.dto;


/**
 * Five independent string fields with no checks; each starts null, and transportType is free text
 * here rather than a constant of any enum.
 */
public class BillFreightItemVo {

    /**
     * startPlace and endPlace are separate strings; no order or difference between them is
     * required.
     */
    private String endPlace;
    private String licensePlate;
    private String startPlace;
    private String transportGoods;
    private String transportType;

    public String getEndPlace() {
        return endPlace;
    }

    public void setEndPlace(String endPlace) {
        this.endPlace = endPlace;
    }

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }

    public String getStartPlace() {
        return startPlace;
    }

    public void setStartPlace(String startPlace) {
        this.startPlace = startPlace;
    }

    public String getTransportGoods() {
        return transportGoods;
    }

    public void setTransportGoods(String transportGoods) {
        this.transportGoods = transportGoods;
    }

    public String getTransportType() {
        return transportType;
    }

    public void setTransportType(String transportType) {
        this.transportType = transportType;
    }

}

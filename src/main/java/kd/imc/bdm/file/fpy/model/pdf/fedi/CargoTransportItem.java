/*
 * One transport of a freight invoice file.
 */
package kd.imc.bdm.file.fpy.model.pdf.fedi;

/**
 * Holds one transport of a freight invoice file as five text fields that setters fill and getters
 * return unchanged. Nothing checks or converts a value, and each field stays null until it is set.
 */
public class CargoTransportItem {

    /**
     * FullDigitalEInvoice and FullDigitalEInvoiceXml both keep these in a cargoTransportList, so a
     * change to this class reaches both file models.
     */
    private String startPlace;
    private String endPlace;
    private String transportGoods;
    private String transportType;
    private String licensePlate;

    public String getStartPlace() {
        return startPlace;
    }

    public void setStartPlace(String startPlace) {
        this.startPlace = startPlace;
    }

    public String getEndPlace() {
        return endPlace;
    }

    public void setEndPlace(String endPlace) {
        this.endPlace = endPlace;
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

    public String getLicensePlate() {
        return licensePlate;
    }

    public void setLicensePlate(String licensePlate) {
        this.licensePlate = licensePlate;
    }
}

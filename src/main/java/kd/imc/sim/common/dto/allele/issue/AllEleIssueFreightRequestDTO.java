/*
 * A transport line of a freight-service all-electronic invoice (special type E04).
 */
package kd.imc.sim.common.dto.allele.issue;

/**
 * Holds one transport line: the transport type, licence plate, start and end places and goods
 * name, all unvalidated strings passed through unchanged by the accessors.
 */
public class AllEleIssueFreightRequestDTO {

    /**
     * The transport type is kept as a plain string, so an unknown code is stored as given.
     */
    private String transporttype;
    private String licenseplate;
    private String startplace;
    private String endplace;
    private String goodsname;

    public String getTransportType() {
        return transporttype;
    }

    public void setTransportType(String transporttype) {
        this.transporttype = transporttype;
    }

    public String getLicensePlate() {
        return licenseplate;
    }

    public void setLicensePlate(String licenseplate) {
        this.licenseplate = licenseplate;
    }

    public String getStartPlace() {
        return startplace;
    }

    public void setStartPlace(String startplace) {
        this.startplace = startplace;
    }

    public String getEndPlace() {
        return endplace;
    }

    public void setEndPlace(String endplace) {
        this.endplace = endplace;
    }

    public String getGoodsName() {
        return goodsname;
    }

    public void setGoodsName(String goodsname) {
        this.goodsname = goodsname;
    }
}

/*
 * Construction service data of an all-electronic invoice (special type E03).
 */
package kd.imc.sim.common.dto.allele.issue;

/**
 * Groups the address, building name, cross-city sign and land VAT item number of a
 * construction-service invoice; each setter stores its value unchanged and each getter returns it,
 * with no checks.
 */
public class AllEleIssueBuildInfoRequestDTO {

    private String simpleAddress;
    private String detailaddress;
    private String buildingname;
    private String crosscitysign;
    /**
     * buildingname and landvatitemno are the only two values here not also found in the estate
     * sale and lease parts; the address and cross-city accessors have the same names there.
     */
    private String landvatitemno;

    public String getSimpleAddress() {
        return simpleAddress;
    }

    public void setSimpleAddress(String simpleAddress) {
        this.simpleAddress = simpleAddress;
    }

    public String getDetailAddress() {
        return detailaddress;
    }

    public void setDetailAddress(String detailaddress) {
        this.detailaddress = detailaddress;
    }

    public String getBuildingName() {
        return buildingname;
    }

    public void setBuildingName(String buildingname) {
        this.buildingname = buildingname;
    }

    public String getCrossCitySign() {
        return crosscitysign;
    }

    public void setCrossCitySign(String crosscitysign) {
        this.crosscitysign = crosscitysign;
    }

    public String getLandVatItemNo() {
        return landvatitemno;
    }

    public void setLandVatItemNo(String landvatitemno) {
        this.landvatitemno = landvatitemno;
    }
}

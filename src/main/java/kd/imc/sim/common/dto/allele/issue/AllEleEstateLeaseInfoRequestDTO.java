/*
 * Real estate lease data of an all-electronic invoice (special type E06).
 */
package kd.imc.sim.common.dto.allele.issue;

/**
 * Carries the address, property, area-unit, cross-city and lease-period values of a real-estate
 * lease invoice; every setter stores its argument unchanged and every getter returns it, so
 * nothing here checks presence, format or range.
 */
public class AllEleEstateLeaseInfoRequestDTO {

    private String simpleAddress;
    private String detailaddress;
    private String propertyno;
    private String areaunit;
    private String crosscitysign;
    /**
     * Both lease dates are free strings with no enforced format, and nothing here keeps the start
     * before the end, so a caller comparing them has to parse them itself.
     */
    private String startLeaseDate;
    private String endLeaseDate;

    public String getSimpleAddress() {
        return simpleAddress;
    }

    public void setSimpleAddress(String simpleAddress) {
        this.simpleAddress = simpleAddress;
    }

    /**
     * The accessors are camel case while the fields are lowercase, so getDetailAddress reads
     * detailaddress; search by accessor name when tracing where a value is set.
     */
    public String getDetailAddress() {
        return detailaddress;
    }

    public void setDetailAddress(String detailaddress) {
        this.detailaddress = detailaddress;
    }

    public String getPropertyNo() {
        return propertyno;
    }

    public void setPropertyNo(String propertyno) {
        this.propertyno = propertyno;
    }

    public String getAreaUnit() {
        return areaunit;
    }

    public void setAreaUnit(String areaunit) {
        this.areaunit = areaunit;
    }

    public String getCrossCitySign() {
        return crosscitysign;
    }

    public void setCrossCitySign(String crosscitysign) {
        this.crosscitysign = crosscitysign;
    }

    public String getStartLeaseDate() {
        return startLeaseDate;
    }

    public void setStartLeaseDate(String startLeaseDate) {
        this.startLeaseDate = startLeaseDate;
    }

    public String getEndLeaseDate() {
        return endLeaseDate;
    }

    public void setEndLeaseDate(String endLeaseDate) {
        this.endLeaseDate = endLeaseDate;
    }
}

/*
 * Real estate sale data of an all-electronic invoice (special type E05).
 */
package kd.imc.sim.common.dto.allele.issue;

import java.math.BigDecimal;

/**
 * Holds the address, property, area-unit and cross-city values of a real-estate sale invoice
 * together with two amounts; setters store arguments unchanged and getters return them, with no
 * validation.
 */
public class AllEleEstateSaleInfoReqeustDTO {

    private String simpleAddress;
    private String detailaddress;
    private String propertyno;
    private String areaunit;
    private String crosscitysign;
    /**
     * The approved price and actual turnover keep the scale the caller gave, so 1000 and 1000.00
     * are unequal under equals although compareTo returns 0.
     */
    private BigDecimal approvedprice;
    private BigDecimal actualturnover;

    public String getSimpleAddress() {
        return simpleAddress;
    }

    public void setSimpleAddress(String simpleAddress) {
        this.simpleAddress = simpleAddress;
    }

    /**
     * Field and accessor names differ in case, such as propertyno behind getPropertyNo; the
     * address and cross-city accessors carry the same names as in the lease part.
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

    public BigDecimal getApprovedPrice() {
        return approvedprice;
    }

    public void setApprovedPrice(BigDecimal approvedprice) {
        this.approvedprice = approvedprice;
    }

    public BigDecimal getActualTurnover() {
        return actualturnover;
    }

    public void setActualTurnover(BigDecimal actualturnover) {
        this.actualturnover = actualturnover;
    }
}

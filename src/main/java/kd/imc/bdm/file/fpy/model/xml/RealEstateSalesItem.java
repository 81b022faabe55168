/*
 * Real estate sale data of an invoice XML file.
 */
package kd.imc.bdm.file.fpy.model.xml;

/**
 * Holds seven real estate sale values as plain Strings with no checks: each setter stores what it
 * is given, null included, and each getter returns it unchanged, so format and validity rest with
 * the code that fills it.
 */
public class RealEstateSalesItem {

    private String houseTitleCertificateNumber;
    private String realEstateUnitNumber;
    private String realEstateAddress;
    private String landValueAddedTaxProjectNumber;
    /**
     * crossRegionIdentifier is free text; nothing limits it to a set of flag values.
     */
    private String crossRegionIdentifier;
    /**
     * approvedTaxPrice and actualTransactionAmountIncludingTax are Strings here, so no scale or
     * rounding applies. ElecInvoiceUploadEstateSale keeps its amounts hdjsjg and sjcjhsje as
     * BigDecimal, so moving a value between the two needs a parse or a toPlainString step, and a
     * parse fails on text that is not a number.
     */
    private String approvedTaxPrice;
    private String actualTransactionAmountIncludingTax;

    public String getHouseTitleCertificateNumber() {
        return houseTitleCertificateNumber;
    }

    public void setHouseTitleCertificateNumber(String houseTitleCertificateNumber) {
        this.houseTitleCertificateNumber = houseTitleCertificateNumber;
    }

    public String getRealEstateUnitNumber() {
        return realEstateUnitNumber;
    }

    public void setRealEstateUnitNumber(String realEstateUnitNumber) {
        this.realEstateUnitNumber = realEstateUnitNumber;
    }

    public String getRealEstateAddress() {
        return realEstateAddress;
    }

    public void setRealEstateAddress(String realEstateAddress) {
        this.realEstateAddress = realEstateAddress;
    }

    public String getLandValueAddedTaxProjectNumber() {
        return landValueAddedTaxProjectNumber;
    }

    public void setLandValueAddedTaxProjectNumber(String landValueAddedTaxProjectNumber) {
        this.landValueAddedTaxProjectNumber = landValueAddedTaxProjectNumber;
    }

    public String getCrossRegionIdentifier() {
        return crossRegionIdentifier;
    }

    public void setCrossRegionIdentifier(String crossRegionIdentifier) {
        this.crossRegionIdentifier = crossRegionIdentifier;
    }

    public String getApprovedTaxPrice() {
        return approvedTaxPrice;
    }

    public void setApprovedTaxPrice(String approvedTaxPrice) {
        this.approvedTaxPrice = approvedTaxPrice;
    }

    public String getActualTransactionAmountIncludingTax() {
        return actualTransactionAmountIncludingTax;
    }

    public void setActualTransactionAmountIncludingTax(String actualTransactionAmountIncludingTax) {
        this.actualTransactionAmountIncludingTax = actualTransactionAmountIncludingTax;
    }
}

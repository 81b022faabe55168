/*
 * Real estate lease data of an invoice XML file.
 */
package kd.imc.bdm.file.fpy.model.xml;

/**
 * Holds the real estate lease data of an invoice XML file as four text fields, stored as set and
 * returned unchanged. FullDigitalEInvoiceXml keeps at most one of these.
 */
public class RealEstateLeaseItem {

    private String houseTitleCertificateNumber;
    private String realEstateAddress;
    /**
     * The lease term is a single text field, and nothing here splits it into a start and an end or
     * checks its format.
     */
    private String theLeaseTermBeginsAndEnds;
    /**
     * Has the same name and type as the field in ConstructionServicesItem, but the two classes
     * share no type.
     */
    private String crossRegionIdentifier;

    public String getHouseTitleCertificateNumber() {
        return houseTitleCertificateNumber;
    }

    public void setHouseTitleCertificateNumber(String houseTitleCertificateNumber) {
        this.houseTitleCertificateNumber = houseTitleCertificateNumber;
    }

    public String getRealEstateAddress() {
        return realEstateAddress;
    }

    public void setRealEstateAddress(String realEstateAddress) {
        this.realEstateAddress = realEstateAddress;
    }

    public String getTheLeaseTermBeginsAndEnds() {
        return theLeaseTermBeginsAndEnds;
    }

    public void setTheLeaseTermBeginsAndEnds(String theLeaseTermBeginsAndEnds) {
        this.theLeaseTermBeginsAndEnds = theLeaseTermBeginsAndEnds;
    }

    public String getCrossRegionIdentifier() {
        return crossRegionIdentifier;
    }

    public void setCrossRegionIdentifier(String crossRegionIdentifier) {
        this.crossRegionIdentifier = crossRegionIdentifier;
    }
}

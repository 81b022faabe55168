/*
 * Building service data of an invoice XML file.
 */
package kd.imc.bdm.file.fpy.model.xml;

/**
 * Holds the building service data of an invoice XML file as four text fields, stored as set and
 * returned unchanged. FullDigitalEInvoiceXml keeps a single one of these, not a list.
 */
public class ConstructionServicesItem {

    private String occurredSite;
    private String itemName;
    private String landValueAddedTaxProjectNumber;
    /**
     * The identifier is text, not a boolean, so any value passes. RealEstateLeaseItem has a field
     * of the same name.
     */
    private String crossRegionIdentifier;

    public String getOccurredSite() {
        return occurredSite;
    }

    public void setOccurredSite(String occurredSite) {
        this.occurredSite = occurredSite;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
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
}

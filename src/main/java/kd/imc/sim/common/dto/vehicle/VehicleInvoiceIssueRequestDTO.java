/*
 * Request to issue a vehicle invoice through the tax component; fields of the vehicle invoice
 * record with the same names are copied in.
 */
package kd.imc.sim.common.dto.vehicle;

/**
 * Carries buyer, vehicle, tax rate, total, remark and tax code of a vehicle invoice request; the
 * four buyer and vehicle fields have getters but no declared setters, while the rest pass through
 * their accessors unchanged.
 */
public class VehicleInvoiceIssueRequestDTO {

    private String buyername;
    private String buyertaxno;
    private String vehicletype;
    private String vehicleno;
    /** 税率，百分数整数 */
    private int taxrate;
    /** 价税合计 */
    private String total;
    private String remark;
    private VehicleInvoiceTaxCodeDTO taxcode;

    public String getBuyername() {
        return buyername;
    }

    public String getBuyertaxno() {
        return buyertaxno;
    }

    public String getVehicletype() {
        return vehicletype;
    }

    public String getVehicleno() {
        return vehicleno;
    }

    /**
     * Returns the rate as a whole percent, so 13% reads 13; as an int it is 0 when never set,
     * which cannot be told from a zero rate.
     */
    public int getTaxrate() {
        return taxrate;
    }

    public void setTaxrate(int taxrate) {
        this.taxrate = taxrate;
    }

    /**
     * total is a string, so it keeps whatever text and scale it was given, with no check against
     * the rate.
     */
    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public VehicleInvoiceTaxCodeDTO getTaxcode() {
        return taxcode;
    }

    public void setTaxcode(VehicleInvoiceTaxCodeDTO taxcode) {
        this.taxcode = taxcode;
    }
}

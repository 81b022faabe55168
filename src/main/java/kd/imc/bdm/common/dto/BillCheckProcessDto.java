/*
 * What a bill check has to look at.
 */
package kd.imc.bdm.common.dto;


public class BillCheckProcessDto {

    private String invoiceTypeNeed;

    public String getInvoiceTypeNeed() {
        return invoiceTypeNeed;
    }

    public void setInvoiceTypeNeed(String invoiceTypeNeed) {
        this.invoiceTypeNeed = invoiceTypeNeed;
    }

}

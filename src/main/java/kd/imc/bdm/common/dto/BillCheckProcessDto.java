/*
 * What a bill check has to look at.
 */
package kd.imc.bdm.common.dto;


public class BillCheckProcessDto {

    private boolean invoiceTypeNeed;

    public boolean getInvoiceTypeNeed() {
        return invoiceTypeNeed;
    }

    public void setInvoiceTypeNeed(boolean invoiceTypeNeed) {
        this.invoiceTypeNeed = invoiceTypeNeed;
    }

}

/*
 * Answer of the all-electronic invoice service to an issue request: the serial number it took the request under, and the invoice number it gave.
 */
package kd.imc.sim.common.dto.allele.issue;

public class AllEleIssueResponseDTO {

    private String serialNo;
    private String invoiceNo;
    private String issueTime;

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getIssueTime() {
        return issueTime;
    }

    public void setIssueTime(String issueTime) {
        this.issueTime = issueTime;
    }
}

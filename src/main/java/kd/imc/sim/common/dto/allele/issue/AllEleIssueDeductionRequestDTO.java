/*
 * A deduction voucher of a difference-taxed all-electronic invoice.
 */
package kd.imc.sim.common.dto.allele.issue;

import java.math.BigDecimal;

/**
 * Describes one voucher on a difference-taxed invoice: its type, the code, number and date of the
 * voucher invoice, its amount, the part of it deducted, and a remark, all passed through
 * unchanged.
 */
public class AllEleIssueDeductionRequestDTO {

    private String vouchertype;
    private String invoicecode;
    private String invoiceno;
    /**
     * The voucher date is a string with no enforced format, unlike the two amounts, which are
     * BigDecimal and keep the scale they were given.
     */
    private String invoiceDate;
    private BigDecimal amount;
    /**
     * deduction and amount are separate values and no relation between them is enforced here, so a
     * deduction larger than the amount is held as given.
     */
    private BigDecimal deduction;
    private String remark;

    public String getVoucherType() {
        return vouchertype;
    }

    public void setVoucherType(String vouchertype) {
        this.vouchertype = vouchertype;
    }

    public String getInvoiceCode() {
        return invoicecode;
    }

    public void setInvoiceCode(String invoicecode) {
        this.invoicecode = invoicecode;
    }

    public String getInvoiceNo() {
        return invoiceno;
    }

    public void setInvoiceNo(String invoiceno) {
        this.invoiceno = invoiceno;
    }

    public String getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(String invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getDeduction() {
        return deduction;
    }

    public void setDeduction(BigDecimal deduction) {
        this.deduction = deduction;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}

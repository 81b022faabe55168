/*
 * One deduction voucher row of a difference-taxed bill.
 */
package kd.imc.bdm.common.dto;

import java.math.BigDecimal;

/**
 * Plain mutable holder: amounts are BigDecimal, while codes, numbers and the invoice date are
 * strings, and every field starts null until its setter runs.
 */
public class BillDeductionItemVo {

    /**
     * Kept apart from evidenceAmount and oriEvidenceAmount; nothing here checks any relation among
     * the three amounts.
     */
    private BigDecimal deduction;
    /**
     * Stored beside invoiceCode and invoiceNo as three independent strings, any of which may be
     * null.
     */
    private String etaxInvoiceNo;
    private BigDecimal evidenceAmount;
    private String evidenceType;
    private String invoiceCode;
    /**
     * Held as text, so any date format passes through unchanged and unchecked.
     */
    private String invoiceDate;
    private String invoiceNo;
    private BigDecimal oriEvidenceAmount;
    private String remark;

    public BigDecimal getDeduction() {
        return deduction;
    }

    public void setDeduction(BigDecimal deduction) {
        this.deduction = deduction;
    }

    public String getEtaxInvoiceNo() {
        return etaxInvoiceNo;
    }

    public void setEtaxInvoiceNo(String etaxInvoiceNo) {
        this.etaxInvoiceNo = etaxInvoiceNo;
    }

    public BigDecimal getEvidenceAmount() {
        return evidenceAmount;
    }

    public void setEvidenceAmount(BigDecimal evidenceAmount) {
        this.evidenceAmount = evidenceAmount;
    }

    public String getEvidenceType() {
        return evidenceType;
    }

    public void setEvidenceType(String evidenceType) {
        this.evidenceType = evidenceType;
    }

    public String getInvoiceCode() {
        return invoiceCode;
    }

    public void setInvoiceCode(String invoiceCode) {
        this.invoiceCode = invoiceCode;
    }

    public String getInvoiceDate() {
        return invoiceDate;
    }

    public void setInvoiceDate(String invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public BigDecimal getOriEvidenceAmount() {
        return oriEvidenceAmount;
    }

    public void setOriEvidenceAmount(BigDecimal oriEvidenceAmount) {
        this.oriEvidenceAmount = oriEvidenceAmount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}

/*
 * An all-electronic invoice as its PDF and OFD files show it, copied from the invoice (field
 * names lower-cased are the invoice's properties).
 */
package kd.imc.bdm.file.fpy.model.pdf.fedi;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.imc.bdm.common.annotation.BeanField;

/**
 * Carries the data that an all-electronic invoice's PDF or OFD file is drawn from: header fields,
 * amounts, lines and two transport lists, filled through setters and read back through getters. No
 * method computes or checks anything, so totals and lists hold whatever the filler put there.
 * Unset fields stay null, and showBankInfo stays false. The line and transport item classes are
 * shared with FullDigitalEInvoiceXml.
 */
public class FullDigitalEInvoice {

    private String invoiceNo;
    private String invoiceType;
    private String specialType;
    /**
     * A java.util.Date is mutable and the setter keeps the caller's object, so changing that Date
     * later also changes this invoice's issue time.
     */
    private Date issueTime;
    private String salerName;
    private String salerTaxNo;
    private String buyerName;
    private String buyerTaxNo;
    /**
     * The three amounts are stored separately, and nothing here keeps totalAmount equal to
     * invoiceAmount plus totalTax.
     */
    private BigDecimal invoiceAmount;
    private BigDecimal totalTax;
    private BigDecimal totalAmount;
    private String drawer;
    private String remark;
    /**
     * As a primitive boolean it reads false until it is set true, and unlike the other fields it
     * can never be null.
     */
    private boolean showBankInfo;
    /**
     * The annotation gives the name items in place of itemList, the same name the XML model's line
     * list carries.
     */
    @BeanField("items")
    private List<FullDigitalEInvoiceItem> itemList;
    /**
     * Both transport lists stay null unless they are set, so a reader must check for null before
     * iterating over them.
     */
    private List<CargoTransportItem> cargoTransportList;
    private List<PassengerTransportItem> travelerList;

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getSpecialType() {
        return specialType;
    }

    public void setSpecialType(String specialType) {
        this.specialType = specialType;
    }

    public Date getIssueTime() {
        return issueTime;
    }

    public void setIssueTime(Date issueTime) {
        this.issueTime = issueTime;
    }

    public String getSalerName() {
        return salerName;
    }

    public void setSalerName(String salerName) {
        this.salerName = salerName;
    }

    public String getSalerTaxNo() {
        return salerTaxNo;
    }

    public void setSalerTaxNo(String salerTaxNo) {
        this.salerTaxNo = salerTaxNo;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public String getBuyerTaxNo() {
        return buyerTaxNo;
    }

    public void setBuyerTaxNo(String buyerTaxNo) {
        this.buyerTaxNo = buyerTaxNo;
    }

    public BigDecimal getInvoiceAmount() {
        return invoiceAmount;
    }

    public void setInvoiceAmount(BigDecimal invoiceAmount) {
        this.invoiceAmount = invoiceAmount;
    }

    public BigDecimal getTotalTax() {
        return totalTax;
    }

    public void setTotalTax(BigDecimal totalTax) {
        this.totalTax = totalTax;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getDrawer() {
        return drawer;
    }

    public void setDrawer(String drawer) {
        this.drawer = drawer;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isShowBankInfo() {
        return showBankInfo;
    }

    public void setShowBankInfo(boolean showBankInfo) {
        this.showBankInfo = showBankInfo;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to it or removing from it changes this
     * invoice; null comes back if no list was set.
     */
    public List<FullDigitalEInvoiceItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<FullDigitalEInvoiceItem> itemList) {
        this.itemList = itemList;
    }

    public List<CargoTransportItem> getCargoTransportList() {
        return cargoTransportList;
    }

    public void setCargoTransportList(List<CargoTransportItem> cargoTransportList) {
        this.cargoTransportList = cargoTransportList;
    }

    public List<PassengerTransportItem> getTravelerList() {
        return travelerList;
    }

    public void setTravelerList(List<PassengerTransportItem> travelerList) {
        this.travelerList = travelerList;
    }
}

/*
 * An all-electronic invoice as its XML file holds it: the file's invoice data plus the seller's
 * taxpayer attributes, split contact and bank fields and the special-industry items.
 */
package kd.imc.bdm.file.fpy.model.xml;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.imc.bdm.common.annotation.BeanField;
import kd.imc.bdm.file.fpy.model.pdf.fedi.CargoTransportItem;
import kd.imc.bdm.file.fpy.model.pdf.fedi.FullDigitalEInvoiceItem;
import kd.imc.bdm.file.fpy.model.pdf.fedi.PassengerTransportItem;

/**
 * Carries the data that an all-electronic invoice's XML file is written from. It has the same
 * header, amount, line and transport fields as FullDigitalEInvoice, plus separate seller and buyer
 * contact and bank fields, the seller's taxpayer attributes as text codes, and single building,
 * real estate sale and lease items. All fields are filled through setters and read through
 * getters, with no checks or derivation, so unset fields and lists stay null. The two classes
 * share no supertype, so a field added to one must be added to the other separately.
 */
public class FullDigitalEInvoiceXml {

    private String invoiceNo;
    private String invoiceType;
    /**
     * The special type is free text. SpecialTypeEnum's getValue gives codes such as E03 or 02 to
     * compare it with, but none is enforced here.
     */
    private String specialType;
    /**
     * The setter keeps the caller's Date object, so later changes to that Date show in the file
     * data.
     */
    private Date issueTime;
    private String salerName;
    private String salerTaxNo;
    private String buyerName;
    private String buyerTaxNo;
    /**
     * The amounts are set one by one, and nothing keeps totalAmount tied to invoiceAmount and
     * totalTax.
     */
    private BigDecimal invoiceAmount;
    private BigDecimal totalTax;
    private BigDecimal totalAmount;
    private String drawer;
    private String remark;
    /**
     * The annotation gives the name taxedtype in place of differenceTaxType. Besides itemList,
     * this is the only field here with such a name.
     */
    @BeanField("taxedtype")
    private String differenceTaxType;
    /**
     * Address, phone, bank and account are separate fields for seller and buyer, so each must be
     * set on its own. Nothing here splits them from a combined string or joins them into one.
     */
    private String salerAddr;
    private String salerTelNum;
    private String salerBankName;
    private String salerBankAccNum;
    private String buyerAddr;
    private String buyerTelNum;
    private String buyerBankName;
    private String buyerBankAccNum;
    /**
     * Only the buyer side has a handler name field.
     */
    private String buyerHandlingName;
    /**
     * TaxpayerTypeEnum maps eptype code 1 to 01 and code 2 to 02. Its lookup returns null for any
     * other code, so a value taken straight from it can be null here.
     */
    private String taxpayerType;
    /**
     * These attribute codes are plain strings, with no enum or check here, so an empty or unknown
     * value is stored as given.
     */
    private String businessSectorType;
    private String consumptionTaxpayerType;
    private String exportEnterpriseClassification;
    /**
     * SpecificTaxationMethodEnum holds values 01 to 06 with their labels, for example 03 with
     * 简易征收. This field takes any text, and nothing here limits it to those values.
     */
    private String specificTaxationMethod;
    private String taxpayerCreditGrade;
    /**
     * Deduction and tax-included sales are text, not BigDecimal like the totals, so no arithmetic
     * or scale applies to them here.
     */
    private String deduction;
    private String salesIncludingTax;
    /**
     * The original invoice code and the credit note number are text and stay null unless set;
     * nothing here checks them against invoiceNo.
     */
    private String originalInvoiceCode;
    private String creditNoteNumber;
    private String ptbh;
    /**
     * Each of the three special items is a single object, not a list, so the file carries at most
     * one of each. All three may be set together, since nothing excludes the others.
     */
    private ConstructionServicesItem constructionServicesItem;
    private RealEstateSalesItem realEstateSalesItem;
    private RealEstateLeaseItem realEstateLeaseItem;
    /**
     * Uses the same line class and the same items name as FullDigitalEInvoice. Because setters
     * keep the reference, a list set on both models is the same object, and a change made through
     * one shows in the other.
     */
    @BeanField("items")
    private List<FullDigitalEInvoiceItem> itemList;
    /**
     * The transport lists reuse the PDF model's item classes, so a change to those classes alters
     * the data of both files.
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

    public String getDifferenceTaxType() {
        return differenceTaxType;
    }

    public void setDifferenceTaxType(String differenceTaxType) {
        this.differenceTaxType = differenceTaxType;
    }

    public String getSalerAddr() {
        return salerAddr;
    }

    public void setSalerAddr(String salerAddr) {
        this.salerAddr = salerAddr;
    }

    public String getSalerTelNum() {
        return salerTelNum;
    }

    public void setSalerTelNum(String salerTelNum) {
        this.salerTelNum = salerTelNum;
    }

    public String getSalerBankName() {
        return salerBankName;
    }

    public void setSalerBankName(String salerBankName) {
        this.salerBankName = salerBankName;
    }

    public String getSalerBankAccNum() {
        return salerBankAccNum;
    }

    public void setSalerBankAccNum(String salerBankAccNum) {
        this.salerBankAccNum = salerBankAccNum;
    }

    public String getBuyerAddr() {
        return buyerAddr;
    }

    public void setBuyerAddr(String buyerAddr) {
        this.buyerAddr = buyerAddr;
    }

    public String getBuyerTelNum() {
        return buyerTelNum;
    }

    public void setBuyerTelNum(String buyerTelNum) {
        this.buyerTelNum = buyerTelNum;
    }

    public String getBuyerBankName() {
        return buyerBankName;
    }

    public void setBuyerBankName(String buyerBankName) {
        this.buyerBankName = buyerBankName;
    }

    public String getBuyerBankAccNum() {
        return buyerBankAccNum;
    }

    public void setBuyerBankAccNum(String buyerBankAccNum) {
        this.buyerBankAccNum = buyerBankAccNum;
    }

    public String getBuyerHandlingName() {
        return buyerHandlingName;
    }

    public void setBuyerHandlingName(String buyerHandlingName) {
        this.buyerHandlingName = buyerHandlingName;
    }

    public String getTaxpayerType() {
        return taxpayerType;
    }

    public void setTaxpayerType(String taxpayerType) {
        this.taxpayerType = taxpayerType;
    }

    public String getBusinessSectorType() {
        return businessSectorType;
    }

    public void setBusinessSectorType(String businessSectorType) {
        this.businessSectorType = businessSectorType;
    }

    public String getConsumptionTaxpayerType() {
        return consumptionTaxpayerType;
    }

    public void setConsumptionTaxpayerType(String consumptionTaxpayerType) {
        this.consumptionTaxpayerType = consumptionTaxpayerType;
    }

    public String getExportEnterpriseClassification() {
        return exportEnterpriseClassification;
    }

    public void setExportEnterpriseClassification(String exportEnterpriseClassification) {
        this.exportEnterpriseClassification = exportEnterpriseClassification;
    }

    public String getSpecificTaxationMethod() {
        return specificTaxationMethod;
    }

    public void setSpecificTaxationMethod(String specificTaxationMethod) {
        this.specificTaxationMethod = specificTaxationMethod;
    }

    public String getTaxpayerCreditGrade() {
        return taxpayerCreditGrade;
    }

    public void setTaxpayerCreditGrade(String taxpayerCreditGrade) {
        this.taxpayerCreditGrade = taxpayerCreditGrade;
    }

    public String getDeduction() {
        return deduction;
    }

    public void setDeduction(String deduction) {
        this.deduction = deduction;
    }

    public String getSalesIncludingTax() {
        return salesIncludingTax;
    }

    public void setSalesIncludingTax(String salesIncludingTax) {
        this.salesIncludingTax = salesIncludingTax;
    }

    public String getOriginalInvoiceCode() {
        return originalInvoiceCode;
    }

    public void setOriginalInvoiceCode(String originalInvoiceCode) {
        this.originalInvoiceCode = originalInvoiceCode;
    }

    public String getCreditNoteNumber() {
        return creditNoteNumber;
    }

    public void setCreditNoteNumber(String creditNoteNumber) {
        this.creditNoteNumber = creditNoteNumber;
    }

    public String getPtbh() {
        return ptbh;
    }

    public void setPtbh(String ptbh) {
        this.ptbh = ptbh;
    }

    /**
     * Returns the stored item itself, so a caller that sets fields on it changes this file's data.
     * It returns null if no item was set.
     */
    public ConstructionServicesItem getConstructionServicesItem() {
        return constructionServicesItem;
    }

    public void setConstructionServicesItem(ConstructionServicesItem constructionServicesItem) {
        this.constructionServicesItem = constructionServicesItem;
    }

    public RealEstateSalesItem getRealEstateSalesItem() {
        return realEstateSalesItem;
    }

    public void setRealEstateSalesItem(RealEstateSalesItem realEstateSalesItem) {
        this.realEstateSalesItem = realEstateSalesItem;
    }

    public RealEstateLeaseItem getRealEstateLeaseItem() {
        return realEstateLeaseItem;
    }

    public void setRealEstateLeaseItem(RealEstateLeaseItem realEstateLeaseItem) {
        this.realEstateLeaseItem = realEstateLeaseItem;
    }

    /**
     * Returns the stored list, not a copy, so a caller's edits change this object. It returns null
     * if no list was set.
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

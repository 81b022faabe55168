/*
 * An invoice as the open API and the checks see it: header, parties, amounts and its item, deduction and freight rows.
 */
package kd.imc.bdm.common.model;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import kd.imc.bdm.common.annotation.BeanField;
import kd.imc.bdm.common.dto.BillDeductionItemVo;
import kd.imc.bdm.common.dto.BillFreightItemVo;

/**
 * Each field starts null, and arIssue starts false; each getter returns its field and each setter
 * stores its argument with no check, rounding or conversion, so all validation is left to callers.
 */
public class BaseInvoice {

    private BigDecimal actualturnover;
    private String alletaxinvoiceno;
    private String applicant;
    private BigDecimal approvedprice;
    /**
     * A primitive, so it reads false when never set and cannot tell unset from not issued this
     * way; its accessor uses the get prefix rather than is.
     */
    private boolean arIssue;
    private String areaunit;
    private String billno;
    /**
     * BotpHelper.isExistBillByInvoiceOrderNo loads the stored sim_vatinvoice with this order
     * number, then looks for a sim_bill_inv_relation row whose tbillid is that invoice's id; no
     * stored invoice gives false.
     */
    private String orderno;
    private String buildingname;
    /**
     * The buyer fields from here on share their names with the stored invoice fields that
     * InvTitleSettingHelper copies into a buyer title (taxno, addr, openingbank, mobilephone,
     * email).
     */
    private String buyeraddr;
    private String buyerbank;
    private String buyeremail;
    private String buyername;
    /**
     * A single string; passed to InvoiceValidHelper.checkMultiMobile it may hold up to three
     * numbers joined by ";", each a 1 followed by ten digits, while four numbers fail and a blank
     * value passes.
     */
    private String buyerphone;
    /**
     * On a stored invoice, InvTitleSettingHelper copies this into the title's taxno only when
     * buyername is not blank; a blank name skips the whole title.
     */
    private String buyertaxno;
    private String cardType;
    private String checkcode;
    private String crosscitysign;
    /**
     * A nullable BigDecimal, like every amount here; compare with compareTo, since equals also
     * weighs scale and 1.0 differs from 1.00.
     */
    private BigDecimal deduction;
    /**
     * Null until set; the setter keeps the caller's list itself, so later changes to that list
     * show through this bean.
     */
    private List<BillDeductionItemVo> deductionItems;
    private String detailaddress;
    /**
     * Drawer, payee and reviewer get no default here; IssuePolicyHelper fills the blank ones on a
     * stored invoice from the seller enterprise found by salertaxno.
     */
    private String drawer;
    /**
     * Lease dates are kept as strings, unlike issuetime, so this bean enforces no date format.
     */
    private String endleasedate;
    private String estatecode;
    private String estateid;
    private String fileurl;
    /**
     * Same rule as deductionItems: null until set and held by reference.
     */
    private List<BillFreightItemVo> freightItems;
    private String hsbz;
    /**
     * The item rows; the property is named invoiceItemList while the BeanField annotation carries
     * items, so renaming either side needs the other checked.
     */
    @BeanField("items")
    private List<BaseInvoiceItem> invoiceItemList;
    /**
     * A stored invoice's field of this name is what BotpHelper.checkRedInfoPartRed compares: a red
     * amount of -60 against a blue 100 gives abs 60 < 100, which is refused when the blue invoice
     * came from accounts receivable.
     */
    private BigDecimal invoiceamount;
    private String invoicecode;
    private String invoiceno;
    private String invoicestatus;
    private String invoicetype;
    /**
     * A String, so AllEleAuthHelper.isElePaper is true for it only when it is exactly "1"; the
     * text "true" fails both the "1" test and Boolean.TRUE.equals.
     */
    private String iselepaper;
    private Date issuetime;
    private String issuetype;
    /**
     * EquipmentHelper.checkOriginalBillJQBH refuses a red info table whose non-blank jqbh differs
     * from the blue invoice's non-blank one; a blank value on either side passes.
     */
    private String jqbh;
    private String landtaxno;
    /**
     * A String here, while MsgSendAuthHelper.msgSendAuthByOrgId and RedConfirmHelper.getFilter
     * take a Long, so callers convert it before using those helpers.
     */
    private String orgid;
    private String originalinvoicecode;
    private String originalinvoiceno;
    private String payee;
    private String remark;
    private String reviewer;
    private String saleraddr;
    private String salerbank;
    private String salername;
    /**
     * The seller tax number is the key the helpers use to find the enterprise through
     * TaxUtils.getEnterprise, its channel through EnterpriseHelper.isLqptChannel, and the AR
     * invsm_callback_config row.
     */
    private String salertaxno;
    private String simpleaddress;
    private String skm;
    private String snapshoturl;
    private String specialtype;
    private String startleasedate;
    private String taxedtype;
    /**
     * Nothing in this bean keeps totalamount, totaltax and invoiceamount consistent with each
     * other or with the item rows.
     */
    private BigDecimal totalamount;
    private BigDecimal totaltax;

    public BigDecimal getActualturnover() {
        return actualturnover;
    }

    public void setActualturnover(BigDecimal actualturnover) {
        this.actualturnover = actualturnover;
    }

    public String getAlletaxinvoiceno() {
        return alletaxinvoiceno;
    }

    public void setAlletaxinvoiceno(String alletaxinvoiceno) {
        this.alletaxinvoiceno = alletaxinvoiceno;
    }

    public String getApplicant() {
        return applicant;
    }

    public void setApplicant(String applicant) {
        this.applicant = applicant;
    }

    public BigDecimal getApprovedprice() {
        return approvedprice;
    }

    public void setApprovedprice(BigDecimal approvedprice) {
        this.approvedprice = approvedprice;
    }

    public boolean getArIssue() {
        return arIssue;
    }

    public void setArIssue(boolean arIssue) {
        this.arIssue = arIssue;
    }

    public String getAreaunit() {
        return areaunit;
    }

    public void setAreaunit(String areaunit) {
        this.areaunit = areaunit;
    }

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public String getBuildingname() {
        return buildingname;
    }

    public void setBuildingname(String buildingname) {
        this.buildingname = buildingname;
    }

    public String getBuyeraddr() {
        return buyeraddr;
    }

    public void setBuyeraddr(String buyeraddr) {
        this.buyeraddr = buyeraddr;
    }

    public String getBuyerbank() {
        return buyerbank;
    }

    public void setBuyerbank(String buyerbank) {
        this.buyerbank = buyerbank;
    }

    public String getBuyeremail() {
        return buyeremail;
    }

    public void setBuyeremail(String buyeremail) {
        this.buyeremail = buyeremail;
    }

    public String getBuyername() {
        return buyername;
    }

    public void setBuyername(String buyername) {
        this.buyername = buyername;
    }

    public String getBuyerphone() {
        return buyerphone;
    }

    public void setBuyerphone(String buyerphone) {
        this.buyerphone = buyerphone;
    }

    public String getBuyertaxno() {
        return buyertaxno;
    }

    public void setBuyertaxno(String buyertaxno) {
        this.buyertaxno = buyertaxno;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCheckcode() {
        return checkcode;
    }

    public void setCheckcode(String checkcode) {
        this.checkcode = checkcode;
    }

    public String getCrosscitysign() {
        return crosscitysign;
    }

    public void setCrosscitysign(String crosscitysign) {
        this.crosscitysign = crosscitysign;
    }

    public BigDecimal getDeduction() {
        return deduction;
    }

    public void setDeduction(BigDecimal deduction) {
        this.deduction = deduction;
    }

    public List<BillDeductionItemVo> getDeductionItems() {
        return deductionItems;
    }

    public void setDeductionItems(List<BillDeductionItemVo> deductionItems) {
        this.deductionItems = deductionItems;
    }

    public String getDetailaddress() {
        return detailaddress;
    }

    public void setDetailaddress(String detailaddress) {
        this.detailaddress = detailaddress;
    }

    public String getDrawer() {
        return drawer;
    }

    public void setDrawer(String drawer) {
        this.drawer = drawer;
    }

    public String getEndleasedate() {
        return endleasedate;
    }

    public void setEndleasedate(String endleasedate) {
        this.endleasedate = endleasedate;
    }

    public String getEstatecode() {
        return estatecode;
    }

    public void setEstatecode(String estatecode) {
        this.estatecode = estatecode;
    }

    public String getEstateid() {
        return estateid;
    }

    public void setEstateid(String estateid) {
        this.estateid = estateid;
    }

    public String getFileurl() {
        return fileurl;
    }

    public void setFileurl(String fileurl) {
        this.fileurl = fileurl;
    }

    public List<BillFreightItemVo> getFreightItems() {
        return freightItems;
    }

    public void setFreightItems(List<BillFreightItemVo> freightItems) {
        this.freightItems = freightItems;
    }

    public String getHsbz() {
        return hsbz;
    }

    public void setHsbz(String hsbz) {
        this.hsbz = hsbz;
    }

    /**
     * May return null when no items were set, so callers that loop must check first.
     */
    public List<BaseInvoiceItem> getInvoiceItemList() {
        return invoiceItemList;
    }

    public void setInvoiceItemList(List<BaseInvoiceItem> invoiceItemList) {
        this.invoiceItemList = invoiceItemList;
    }

    public BigDecimal getInvoiceamount() {
        return invoiceamount;
    }

    /**
     * Stores the value unrounded; its scale is whatever the caller's BigDecimal carries, so 100
     * and 100.00 stay distinct under equals.
     */
    public void setInvoiceamount(BigDecimal invoiceamount) {
        this.invoiceamount = invoiceamount;
    }

    public String getInvoicecode() {
        return invoicecode;
    }

    public void setInvoicecode(String invoicecode) {
        this.invoicecode = invoicecode;
    }

    public String getInvoiceno() {
        return invoiceno;
    }

    public void setInvoiceno(String invoiceno) {
        this.invoiceno = invoiceno;
    }

    public String getInvoicestatus() {
        return invoicestatus;
    }

    public void setInvoicestatus(String invoicestatus) {
        this.invoicestatus = invoicestatus;
    }

    public String getInvoicetype() {
        return invoicetype;
    }

    public void setInvoicetype(String invoicetype) {
        this.invoicetype = invoicetype;
    }

    public String getIselepaper() {
        return iselepaper;
    }

    public void setIselepaper(String iselepaper) {
        this.iselepaper = iselepaper;
    }

    public Date getIssuetime() {
        return issuetime;
    }

    public void setIssuetime(Date issuetime) {
        this.issuetime = issuetime;
    }

    public String getIssuetype() {
        return issuetype;
    }

    public void setIssuetype(String issuetype) {
        this.issuetype = issuetype;
    }

    public String getJqbh() {
        return jqbh;
    }

    public void setJqbh(String jqbh) {
        this.jqbh = jqbh;
    }

    public String getLandtaxno() {
        return landtaxno;
    }

    public void setLandtaxno(String landtaxno) {
        this.landtaxno = landtaxno;
    }

    /**
     * Returns the text as stored; a value that is not a number makes a later Long.valueOf
     * conversion throw NumberFormatException.
     */
    public String getOrgid() {
        return orgid;
    }

    public void setOrgid(String orgid) {
        this.orgid = orgid;
    }

    public String getOriginalinvoicecode() {
        return originalinvoicecode;
    }

    public void setOriginalinvoicecode(String originalinvoicecode) {
        this.originalinvoicecode = originalinvoicecode;
    }

    public String getOriginalinvoiceno() {
        return originalinvoiceno;
    }

    public void setOriginalinvoiceno(String originalinvoiceno) {
        this.originalinvoiceno = originalinvoiceno;
    }

    public String getPayee() {
        return payee;
    }

    public void setPayee(String payee) {
        this.payee = payee;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getReviewer() {
        return reviewer;
    }

    public void setReviewer(String reviewer) {
        this.reviewer = reviewer;
    }

    public String getSaleraddr() {
        return saleraddr;
    }

    public void setSaleraddr(String saleraddr) {
        this.saleraddr = saleraddr;
    }

    public String getSalerbank() {
        return salerbank;
    }

    public void setSalerbank(String salerbank) {
        this.salerbank = salerbank;
    }

    public String getSalername() {
        return salername;
    }

    public void setSalername(String salername) {
        this.salername = salername;
    }

    /**
     * Returns the seller tax number unchanged; a null here makes the enterprise and callback
     * config lookups match nothing.
     */
    public String getSalertaxno() {
        return salertaxno;
    }

    public void setSalertaxno(String salertaxno) {
        this.salertaxno = salertaxno;
    }

    public String getSimpleaddress() {
        return simpleaddress;
    }

    public void setSimpleaddress(String simpleaddress) {
        this.simpleaddress = simpleaddress;
    }

    public String getSkm() {
        return skm;
    }

    public void setSkm(String skm) {
        this.skm = skm;
    }

    public String getSnapshoturl() {
        return snapshoturl;
    }

    public void setSnapshoturl(String snapshoturl) {
        this.snapshoturl = snapshoturl;
    }

    public String getSpecialtype() {
        return specialtype;
    }

    public void setSpecialtype(String specialtype) {
        this.specialtype = specialtype;
    }

    public String getStartleasedate() {
        return startleasedate;
    }

    public void setStartleasedate(String startleasedate) {
        this.startleasedate = startleasedate;
    }

    public String getTaxedtype() {
        return taxedtype;
    }

    public void setTaxedtype(String taxedtype) {
        this.taxedtype = taxedtype;
    }

    public BigDecimal getTotalamount() {
        return totalamount;
    }

    public void setTotalamount(BigDecimal totalamount) {
        this.totalamount = totalamount;
    }

    public BigDecimal getTotaltax() {
        return totaltax;
    }

    /**
     * Stores the value as given, null or negative included; no rounding or scale is applied.
     */
    public void setTotaltax(BigDecimal totaltax) {
        this.totaltax = totaltax;
    }

}

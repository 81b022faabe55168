/*
 * Request to the all-electronic invoice service to issue an invoice. Fields named as the invoice record's fields are filled from it (seller and buyer address and bank come combined, and are split before sending).
 */
package kd.imc.sim.common.dto.allele.issue;

import java.math.BigDecimal;
import java.util.List;
import kd.imc.bdm.common.dto.allele.AllEleRequestDTO;

/**
 * Gathers everything an issue call carries: order number, seller and buyer details, drawer,
 * totals, red-invoice references, account and agent data, several flags, the lines, the deduction
 * vouchers, the transport lines and the special-business parts. Several accessors are named
 * differently from the fields behind them, so callers see getter names that do not match the
 * record's field names. Every setter stores its argument as given and every getter returns it;
 * lists and nested parts are held by reference, not copied. Nothing here checks that the values
 * agree with one another.
 */
public class AllEleIssueRequestDTO extends AllEleRequestDTO {

    /**
     * The order number; the example sets ORDER-0001 on the invoice it issues.
     */
    private String orderno;
    private String salertaxno;
    private String salername;
    private String saleraddr;
    private String salerPhone;
    private String salerbank;
    private String salerCardNumber;
    private String buyertaxno;
    private String buyername;
    private String buyeraddr;
    private String buyerFixedTelephone;
    private String buyerbank;
    private String buyerCardNumber;
    private String buyerphone;
    private String buyeremail;
    private String drawer;
    private String remark;
    /**
     * Invoice amount, total tax and total amount are held as given and no sum rule between them is
     * enforced, so a caller changing one must keep the others consistent, as in 7000.00 + 910.00 =
     * 7910.00.
     */
    private BigDecimal invoiceamount;
    private BigDecimal totaltax;
    private BigDecimal totalamount;
    private BigDecimal deduction;
    private String taxedtype;
    private String specialtype;
    private String infocode;
    private String originalinvoicecode;
    /**
     * The original invoice code, number, date and type are all strings, so the date's format is
     * left to the caller.
     */
    private String originalinvoiceno;
    private String originalInvoiceDate;
    private String originalInvoiceType;
    private String invoiceType;
    /**
     * The government red confirmation bill UUID and its entry date are strings; no format is
     * enforced.
     */
    private String govRedConfirmBillUuid;
    private String redConfirmEnterDate;
    /**
     * A primitive boolean, so a request where it was never set carries false.
     */
    private boolean debugOpenInvoice;
    private String account;
    /**
     * optionAccountList is typed String, not List, so whatever it lists arrives as one value;
     * account and multAccountRuleId are likewise plain strings.
     */
    private String optionAccountList;
    private String multAccountRuleId;
    /**
     * taxFlag and paperInvoiceType are primitive ints, so a request where they were never set
     * carries 0, which cannot be told apart from an explicit 0.
     */
    private int taxFlag;
    /**
     * Agent user, card type, card number, country and tax number are five plain strings with no
     * checks among them.
     */
    private String agentUser;
    private String agentCardType;
    private String agentCardNo;
    private String agentCountry;
    private String agentTaxNo;
    /**
     * The natural person, inventory and purchase flags are strings, not booleans, so their allowed
     * values are not fixed by this class.
     */
    private String naturalPersonFlag;
    private String inventoryFlag;
    private String purchaseFlag;
    private int paperInvoiceType;
    private String inventoryProjectName;
    /**
     * items holds the lines in the order the caller gave them.
     */
    private List<AllEleIssueItemRequestDTO> items;
    /**
     * deductionList carries one entry per voucher and freightList one per transport line; both
     * stay null until set.
     */
    private List<AllEleIssueDeductionRequestDTO> deductionList;
    private List<AllEleIssueFreightRequestDTO> freightList;
    /**
     * buildInfo, estateSaleInfo and estateLeaseInfo are single objects, one per invoice, unlike
     * the lists above; each stays null until set.
     */
    private AllEleIssueBuildInfoRequestDTO buildInfo;
    private AllEleEstateSaleInfoReqeustDTO estateSaleInfo;
    private AllEleEstateLeaseInfoRequestDTO estateLeaseInfo;

    public String getOrderNo() {
        return orderno;
    }

    public void setOrderNo(String orderno) {
        this.orderno = orderno;
    }

    public String getSalerTaxNo() {
        return salertaxno;
    }

    public void setSalerTaxNo(String salertaxno) {
        this.salertaxno = salertaxno;
    }

    public String getSalerName() {
        return salername;
    }

    public void setSalerName(String salername) {
        this.salername = salername;
    }

    public String getSalerAddress() {
        return saleraddr;
    }

    public void setSalerAddress(String saleraddr) {
        this.saleraddr = saleraddr;
    }

    public String getSalerPhone() {
        return salerPhone;
    }

    public void setSalerPhone(String salerPhone) {
        this.salerPhone = salerPhone;
    }

    /**
     * getSalerCardName reads salerbank, so the bank value travels under a card-name accessor;
     * getBuyerCardName does the same for buyerbank.
     */
    public String getSalerCardName() {
        return salerbank;
    }

    public void setSalerCardName(String salerbank) {
        this.salerbank = salerbank;
    }

    public String getSalerCardNumber() {
        return salerCardNumber;
    }

    public void setSalerCardNumber(String salerCardNumber) {
        this.salerCardNumber = salerCardNumber;
    }

    public String getBuyerTaxNo() {
        return buyertaxno;
    }

    public void setBuyerTaxNo(String buyertaxno) {
        this.buyertaxno = buyertaxno;
    }

    public String getBuyerName() {
        return buyername;
    }

    public void setBuyerName(String buyername) {
        this.buyername = buyername;
    }

    public String getBuyerAddress() {
        return buyeraddr;
    }

    public void setBuyerAddress(String buyeraddr) {
        this.buyeraddr = buyeraddr;
    }

    public String getBuyerFixedTelephone() {
        return buyerFixedTelephone;
    }

    public void setBuyerFixedTelephone(String buyerFixedTelephone) {
        this.buyerFixedTelephone = buyerFixedTelephone;
    }

    public String getBuyerCardName() {
        return buyerbank;
    }

    public void setBuyerCardName(String buyerbank) {
        this.buyerbank = buyerbank;
    }

    public String getBuyerCardNumber() {
        return buyerCardNumber;
    }

    public void setBuyerCardNumber(String buyerCardNumber) {
        this.buyerCardNumber = buyerCardNumber;
    }

    public String getBuyerPhone() {
        return buyerphone;
    }

    public void setBuyerPhone(String buyerphone) {
        this.buyerphone = buyerphone;
    }

    public String getBuyerEmail() {
        return buyeremail;
    }

    public void setBuyerEmail(String buyeremail) {
        this.buyeremail = buyeremail;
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

    public BigDecimal getInvoiceAmount() {
        return invoiceamount;
    }

    public void setInvoiceAmount(BigDecimal invoiceamount) {
        this.invoiceamount = invoiceamount;
    }

    public BigDecimal getTotalTax() {
        return totaltax;
    }

    public void setTotalTax(BigDecimal totaltax) {
        this.totaltax = totaltax;
    }

    public BigDecimal getTotalAmount() {
        return totalamount;
    }

    public void setTotalAmount(BigDecimal totalamount) {
        this.totalamount = totalamount;
    }

    /**
     * The field deduction is exposed as getTotalDeduction and setTotalDeduction; it is one figure
     * for the whole invoice, while each voucher in deductionList and each line carry their own
     * deduction.
     */
    public BigDecimal getTotalDeduction() {
        return deduction;
    }

    public void setTotalDeduction(BigDecimal deduction) {
        this.deduction = deduction;
    }

    /**
     * taxedtype is exposed under the difference tax type accessor name.
     */
    public String getDifferenceTaxType() {
        return taxedtype;
    }

    public void setDifferenceTaxType(String taxedtype) {
        this.taxedtype = taxedtype;
    }

    /**
     * specialtype is exposed as the business type; the example sets it to "00", and the build,
     * freight, estate sale and estate lease parts belong to its special types E03 to E06.
     */
    public String getBusinessType() {
        return specialtype;
    }

    public void setBusinessType(String specialtype) {
        this.specialtype = specialtype;
    }

    /**
     * infocode is exposed as the red confirmation bill number; it sits beside the original invoice
     * code, number, date and type that identify the original invoice.
     */
    public String getRedConfirmBillNo() {
        return infocode;
    }

    public void setRedConfirmBillNo(String infocode) {
        this.infocode = infocode;
    }

    public String getOriginalInvoiceCode() {
        return originalinvoicecode;
    }

    public void setOriginalInvoiceCode(String originalinvoicecode) {
        this.originalinvoicecode = originalinvoicecode;
    }

    public String getOriginalInvoiceNo() {
        return originalinvoiceno;
    }

    public void setOriginalInvoiceNo(String originalinvoiceno) {
        this.originalinvoiceno = originalinvoiceno;
    }

    public String getOriginalInvoiceDate() {
        return originalInvoiceDate;
    }

    public void setOriginalInvoiceDate(String originalInvoiceDate) {
        this.originalInvoiceDate = originalInvoiceDate;
    }

    public String getOriginalInvoiceType() {
        return originalInvoiceType;
    }

    public void setOriginalInvoiceType(String originalInvoiceType) {
        this.originalInvoiceType = originalInvoiceType;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getGovRedConfirmBillUuid() {
        return govRedConfirmBillUuid;
    }

    public void setGovRedConfirmBillUuid(String govRedConfirmBillUuid) {
        this.govRedConfirmBillUuid = govRedConfirmBillUuid;
    }

    public String getRedConfirmEnterDate() {
        return redConfirmEnterDate;
    }

    public void setRedConfirmEnterDate(String redConfirmEnterDate) {
        this.redConfirmEnterDate = redConfirmEnterDate;
    }

    public boolean getDebugOpenInvoice() {
        return debugOpenInvoice;
    }

    public void setDebugOpenInvoice(boolean debugOpenInvoice) {
        this.debugOpenInvoice = debugOpenInvoice;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getOptionAccountList() {
        return optionAccountList;
    }

    public void setOptionAccountList(String optionAccountList) {
        this.optionAccountList = optionAccountList;
    }

    public String getMultAccountRuleId() {
        return multAccountRuleId;
    }

    public void setMultAccountRuleId(String multAccountRuleId) {
        this.multAccountRuleId = multAccountRuleId;
    }

    public int getTaxFlag() {
        return taxFlag;
    }

    public void setTaxFlag(int taxFlag) {
        this.taxFlag = taxFlag;
    }

    public String getAgentUser() {
        return agentUser;
    }

    public void setAgentUser(String agentUser) {
        this.agentUser = agentUser;
    }

    public String getAgentCardType() {
        return agentCardType;
    }

    public void setAgentCardType(String agentCardType) {
        this.agentCardType = agentCardType;
    }

    public String getAgentCardNo() {
        return agentCardNo;
    }

    public void setAgentCardNo(String agentCardNo) {
        this.agentCardNo = agentCardNo;
    }

    public String getAgentCountry() {
        return agentCountry;
    }

    public void setAgentCountry(String agentCountry) {
        this.agentCountry = agentCountry;
    }

    public String getAgentTaxNo() {
        return agentTaxNo;
    }

    public void setAgentTaxNo(String agentTaxNo) {
        this.agentTaxNo = agentTaxNo;
    }

    public String getNaturalPersonFlag() {
        return naturalPersonFlag;
    }

    public void setNaturalPersonFlag(String naturalPersonFlag) {
        this.naturalPersonFlag = naturalPersonFlag;
    }

    public String getInventoryFlag() {
        return inventoryFlag;
    }

    public void setInventoryFlag(String inventoryFlag) {
        this.inventoryFlag = inventoryFlag;
    }

    public String getPurchaseFlag() {
        return purchaseFlag;
    }

    public void setPurchaseFlag(String purchaseFlag) {
        this.purchaseFlag = purchaseFlag;
    }

    public int getPaperInvoiceType() {
        return paperInvoiceType;
    }

    public void setPaperInvoiceType(int paperInvoiceType) {
        this.paperInvoiceType = paperInvoiceType;
    }

    public String getInventoryProjectName() {
        return inventoryProjectName;
    }

    public void setInventoryProjectName(String inventoryProjectName) {
        this.inventoryProjectName = inventoryProjectName;
    }

    /**
     * Returns the stored list itself, so a caller editing it edits the request.
     */
    public List<AllEleIssueItemRequestDTO> getItems() {
        return items;
    }

    /**
     * Keeps the caller's list, not a copy, so later changes to that list show in the request.
     */
    public void setItems(List<AllEleIssueItemRequestDTO> items) {
        this.items = items;
    }

    public List<AllEleIssueDeductionRequestDTO> getDeductionList() {
        return deductionList;
    }

    public void setDeductionList(List<AllEleIssueDeductionRequestDTO> deductionList) {
        this.deductionList = deductionList;
    }

    public List<AllEleIssueFreightRequestDTO> getFreightList() {
        return freightList;
    }

    public void setFreightList(List<AllEleIssueFreightRequestDTO> freightList) {
        this.freightList = freightList;
    }

    public AllEleIssueBuildInfoRequestDTO getBuildInfo() {
        return buildInfo;
    }

    public void setBuildInfo(AllEleIssueBuildInfoRequestDTO buildInfo) {
        this.buildInfo = buildInfo;
    }

    public AllEleEstateSaleInfoReqeustDTO getEstateSaleInfo() {
        return estateSaleInfo;
    }

    public void setEstateSaleInfo(AllEleEstateSaleInfoReqeustDTO estateSaleInfo) {
        this.estateSaleInfo = estateSaleInfo;
    }

    public AllEleEstateLeaseInfoRequestDTO getEstateLeaseInfo() {
        return estateLeaseInfo;
    }

    /**
     * Stores the reference as given; setting it does not clear estateSaleInfo or buildInfo, so
     * more than one part can be present at once.
     */
    public void setEstateLeaseInfo(AllEleEstateLeaseInfoRequestDTO estateLeaseInfo) {
        this.estateLeaseInfo = estateLeaseInfo;
    }
}

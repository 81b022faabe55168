/*
 * A business bill pushed through the open API, with its detail rows.
 */
package kd.imc.bdm.common.dto;

import java.math.BigDecimal;
import java.util.List;

public class BillVo {

    /**
     * The list reference is stored and returned as given, so edits made through getBillDetail show
     * in this bill; it stays null until set.
     */
    private List<BillDetailVo> billDetail;
    private String billNo;
    private String billSource;
    /**
     * A primitive int that reads 0 when unset, so a missing buyer property cannot be told from 0.
     */
    private int buyerProperty;
    /**
     * deduction and totalAmount are BigDecimal amounts for the whole bill; nothing here checks
     * them against the sums of the detail rows.
     */
    private BigDecimal deduction;
    /**
     * If it holds a type code such as "026", InvoiceType can map it to a base type number or a tax
     * platform code, passing an unknown code back unchanged.
     */
    private String invoiceType;
    /**
     * false until set, so a bill that never sets it skips nothing on the strength of this flag
     * alone.
     */
    private boolean normalRowCheck;
    private String taxationStyle;
    private BigDecimal totalAmount;

    public List<BillDetailVo> getBillDetail() {
        return billDetail;
    }

    public void setBillDetail(List<BillDetailVo> billDetail) {
        this.billDetail = billDetail;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getBillSource() {
        return billSource;
    }

    public void setBillSource(String billSource) {
        this.billSource = billSource;
    }

    public int getBuyerProperty() {
        return buyerProperty;
    }

    public void setBuyerProperty(int buyerProperty) {
        this.buyerProperty = buyerProperty;
    }

    public BigDecimal getDeduction() {
        return deduction;
    }

    public void setDeduction(BigDecimal deduction) {
        this.deduction = deduction;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public boolean isNormalRowCheck() {
        return normalRowCheck;
    }

    public void setNormalRowCheck(boolean normalRowCheck) {
        this.normalRowCheck = normalRowCheck;
    }

    public String getTaxationStyle() {
        return taxationStyle;
    }

    public void setTaxationStyle(String taxationStyle) {
        this.taxationStyle = taxationStyle;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

}

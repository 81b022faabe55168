/*
 * One detail row of a pushed business bill.
 */
package kd.imc.bdm.common.dto;

import java.math.BigDecimal;

/**
 * Mutable holder for one row: money amounts are BigDecimal, but prices, quantities, the tax rate
 * and the discount rate are strings, so parsing and scale are left to the caller; object fields
 * start null.
 */
public class BillDetailVo {

    /**
     * amount, includeTaxAmount and taxAmount are stored independently; nothing here checks that
     * amount plus taxAmount equals includeTaxAmount.
     */
    private BigDecimal amount;
    private BigDecimal deduction;
    private BigDecimal discountAmount;
    /**
     * A string, unlike discountAmount and discountTaxAmount, so this class fixes neither its scale
     * nor whether it is written as a fraction or a percent.
     */
    private String discountRate;
    private BigDecimal discountTaxAmount;
    private String goodsCode;
    private String goodsId;
    private String goodsName;
    private BigDecimal includeTaxAmount;
    private String includeTaxPrice;
    /**
     * A primitive int, so an unset row reads 0 rather than null, and a caller cannot tell a
     * missing value from 0.
     */
    private int lineProperty;
    private String oriNum;
    private String oriUnitPrice;
    /**
     * price and includeTaxPrice, like quantity, oriNum and oriUnitPrice, are strings that keep the
     * digits as given, e.g. "3.50" stays "3.50" with no BigDecimal scale change.
     */
    private String price;
    private String privilegeContent;
    /**
     * Also a primitive int that reads 0 when unset; privilegeContent is a separate string that may
     * stay null whatever this flag holds.
     */
    private int privilegeFlag;
    private String quantity;
    /**
     * Pairs with remainQuantity and remainTaxAmount declared further down; this class derives none
     * of the three from the others.
     */
    private BigDecimal remainAmount;
    private String revenueCode;
    private String revenueName;
    private String specification;
    private BigDecimal taxAmount;
    private String taxCodeId;
    /**
     * A string; comparing it with the BigDecimal rates of TaxRate needs a parse first, e.g. new
     * BigDecimal(taxRate).
     */
    private String taxRate;
    private String units;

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

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public String getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(String discountRate) {
        this.discountRate = discountRate;
    }

    public BigDecimal getDiscountTaxAmount() {
        return discountTaxAmount;
    }

    public void setDiscountTaxAmount(BigDecimal discountTaxAmount) {
        this.discountTaxAmount = discountTaxAmount;
    }

    public String getGoodsCode() {
        return goodsCode;
    }

    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public BigDecimal getIncludeTaxAmount() {
        return includeTaxAmount;
    }

    public void setIncludeTaxAmount(BigDecimal includeTaxAmount) {
        this.includeTaxAmount = includeTaxAmount;
    }

    public String getIncludeTaxPrice() {
        return includeTaxPrice;
    }

    public void setIncludeTaxPrice(String includeTaxPrice) {
        this.includeTaxPrice = includeTaxPrice;
    }

    public int getLineProperty() {
        return lineProperty;
    }

    public void setLineProperty(int lineProperty) {
        this.lineProperty = lineProperty;
    }

    public String getOriNum() {
        return oriNum;
    }

    public void setOriNum(String oriNum) {
        this.oriNum = oriNum;
    }

    public String getOriUnitPrice() {
        return oriUnitPrice;
    }

    public void setOriUnitPrice(String oriUnitPrice) {
        this.oriUnitPrice = oriUnitPrice;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrivilegeContent() {
        return privilegeContent;
    }

    public void setPrivilegeContent(String privilegeContent) {
        this.privilegeContent = privilegeContent;
    }

    public int getPrivilegeFlag() {
        return privilegeFlag;
    }

    public void setPrivilegeFlag(int privilegeFlag) {
        this.privilegeFlag = privilegeFlag;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getRemainAmount() {
        return remainAmount;
    }

    public void setRemainAmount(BigDecimal remainAmount) {
        this.remainAmount = remainAmount;
    }

    public String getRevenueCode() {
        return revenueCode;
    }

    public void setRevenueCode(String revenueCode) {
        this.revenueCode = revenueCode;
    }

    public String getRevenueName() {
        return revenueName;
    }

    public void setRevenueName(String revenueName) {
        this.revenueName = revenueName;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(String specification) {
        this.specification = specification;
    }

    public BigDecimal getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(BigDecimal taxAmount) {
        this.taxAmount = taxAmount;
    }

    public String getTaxCodeId() {
        return taxCodeId;
    }

    public void setTaxCodeId(String taxCodeId) {
        this.taxCodeId = taxCodeId;
    }

    public String getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(String taxRate) {
        this.taxRate = taxRate;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    /**
     * Plain fields like the rest despite their place below the accessors; remainQuantity is a
     * string like quantity, remainTaxAmount a BigDecimal like taxAmount.
     */
    private String remainQuantity;
    private BigDecimal remainTaxAmount;

    public String getRemainQuantity() {
        return remainQuantity;
    }

    public void setRemainQuantity(String remainQuantity) {
        this.remainQuantity = remainQuantity;
    }

    public BigDecimal getRemainTaxAmount() {
        return remainTaxAmount;
    }

    public void setRemainTaxAmount(BigDecimal remainTaxAmount) {
        this.remainTaxAmount = remainTaxAmount;
    }
}

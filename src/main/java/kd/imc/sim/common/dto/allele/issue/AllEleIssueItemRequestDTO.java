/*
 * A line of an all-electronic issue request, filled from the invoice line's fields of the same names.
 */
package kd.imc.sim.common.dto.allele.issue;

import java.math.BigDecimal;

/**
 * Carries one line of an issue request; quantity and unit price are strings while amount, tax
 * rate, tax, discount and deduction are BigDecimal, so any arithmetic on the line is left to
 * whoever fills it. Accessors pass values unchanged.
 */
public class AllEleIssueItemRequestDTO {

    /**
     * seq is a string, so lines sorted by it compare as text, with "10" coming before "2".
     */
    private String seq;
    private String rowtype;
    private String goodscode;
    private String goodsname;
    /**
     * The field is specification but its accessors are getSpecModel and setSpecModel.
     */
    private String specification;
    private String unit;
    /**
     * num and unitprice are strings; to multiply them a caller has to parse them, for example new
     * BigDecimal("2") times new BigDecimal("3000") gives 6000.
     */
    private String num;
    private String unitprice;
    private BigDecimal amount;
    /**
     * Filled from the invoice line's taxrate, which the example sets as the fraction 0.13, not a
     * percent: 6000.00 × 0.13 = 780.00.
     */
    private BigDecimal taxrate;
    private BigDecimal tax;
    private BigDecimal discountAmount;
    private BigDecimal deduction;
    /**
     * zzstsgl is held as a string and passed through unchanged.
     */
    private String zzstsgl;

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getRowType() {
        return rowtype;
    }

    public void setRowType(String rowtype) {
        this.rowtype = rowtype;
    }

    public String getGoodsCode() {
        return goodscode;
    }

    public void setGoodsCode(String goodscode) {
        this.goodscode = goodscode;
    }

    public String getGoodsName() {
        return goodsname;
    }

    public void setGoodsName(String goodsname) {
        this.goodsname = goodsname;
    }

    public String getSpecModel() {
        return specification;
    }

    public void setSpecModel(String specification) {
        this.specification = specification;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getUnitPrice() {
        return unitprice;
    }

    public void setUnitPrice(String unitprice) {
        this.unitprice = unitprice;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getTaxRate() {
        return taxrate;
    }

    public void setTaxRate(BigDecimal taxrate) {
        this.taxrate = taxrate;
    }

    public BigDecimal getTax() {
        return tax;
    }

    public void setTax(BigDecimal tax) {
        this.tax = tax;
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
    }

    public BigDecimal getDeduction() {
        return deduction;
    }

    public void setDeduction(BigDecimal deduction) {
        this.deduction = deduction;
    }

    public String getZzstsgl() {
        return zzstsgl;
    }

    public void setZzstsgl(String zzstsgl) {
        this.zzstsgl = zzstsgl;
    }
}

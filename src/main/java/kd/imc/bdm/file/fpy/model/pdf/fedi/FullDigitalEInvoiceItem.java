/*
 * One line of an all-electronic invoice file, copied from an invoice line.
 */
package kd.imc.bdm.file.fpy.model.pdf.fedi;

import java.math.BigDecimal;

import kd.imc.bdm.common.annotation.BeanField;

/**
 * Holds one line of an all-electronic invoice file: the names and unit as text; quantity, unit
 * price, amount, rate and tax as BigDecimal; and a row type. Setters store values as given and
 * getters return them.
 */
public class FullDigitalEInvoiceItem {

    private String goodsName;
    /**
     * The annotation gives the name specification in place of the field's own name, specModel.
     */
    @BeanField("specification")
    private String specModel;
    private String unit;
    /**
     * Nothing here derives one figure from another, so amount need not equal num times unitPrice,
     * and tax need not equal amount times taxRate, unless the filler makes it so.
     */
    private BigDecimal num;
    private BigDecimal unitPrice;
    private BigDecimal amount;
    private BigDecimal taxRate;
    private BigDecimal tax;
    /**
     * The row type is free text, and no value is checked.
     */
    private String rowType;

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getSpecModel() {
        return specModel;
    }

    public void setSpecModel(String specModel) {
        this.specModel = specModel;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public BigDecimal getNum() {
        return num;
    }

    public void setNum(BigDecimal num) {
        this.num = num;
    }

    public BigDecimal getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(BigDecimal unitPrice) {
        this.unitPrice = unitPrice;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    public BigDecimal getTax() {
        return tax;
    }

    public void setTax(BigDecimal tax) {
        this.tax = tax;
    }

    public String getRowType() {
        return rowType;
    }

    public void setRowType(String rowType) {
        this.rowType = rowType;
    }
}

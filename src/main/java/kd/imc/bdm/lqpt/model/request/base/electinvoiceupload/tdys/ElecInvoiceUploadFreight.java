/*
 * One transport detail of a freight invoice, copied from a freights row.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys;

import kd.imc.bdm.common.annotation.BeanField;

/**
 * All five fields are Strings, and each carries a BeanField key. The list of these rows, ysmxList
 * on ElectInvoiceUploadFreightRequest, carries no key and stays null until setYsmxList.
 */
public class ElecInvoiceUploadFreight {

    /**
     * ysgjzl and ysgjph are kept as text with no check of their form. No row has a number field,
     * so the order of rows in ysmxList is their only sequence.
     */
    @BeanField("transporttype")
    private String ysgjzl;
    @BeanField("licenseplate")
    private String ysgjph;
    @BeanField("startplace")
    private String qyd;
    @BeanField("endplace")
    private String ddd;
    @BeanField("transportgoods")
    private String yshwmc;

    public String getYsgjzl() {
        return ysgjzl;
    }

    public void setYsgjzl(String ysgjzl) {
        this.ysgjzl = ysgjzl;
    }

    public String getYsgjph() {
        return ysgjph;
    }

    public void setYsgjph(String ysgjph) {
        this.ysgjph = ysgjph;
    }

    public String getQyd() {
        return qyd;
    }

    public void setQyd(String qyd) {
        this.qyd = qyd;
    }

    public String getDdd() {
        return ddd;
    }

    public void setDdd(String ddd) {
        this.ddd = ddd;
    }

    public String getYshwmc() {
        return yshwmc;
    }

    public void setYshwmc(String yshwmc) {
        this.yshwmc = yshwmc;
    }
}

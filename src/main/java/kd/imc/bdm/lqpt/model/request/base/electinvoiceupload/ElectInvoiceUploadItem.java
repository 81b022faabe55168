/*
 * One invoice line of a tax platform (lqpt) upload, copied from an invoice line.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

import java.math.BigDecimal;

import kd.imc.bdm.common.annotation.BeanField;

/**
 * Holds one invoice line. The amounts je, slv, se and kce are BigDecimal, while sl and dj, keyed
 * num and unitprice, are Strings and keep whatever text they are given.
 */
public class ElectInvoiceUploadItem {

    /**
     * mxxh is an Integer keyed seq; dylzfpmxxh below has no key and stays null unless
     * setDylzfpmxxh is called.
     */
    @BeanField("seq")
    private Integer mxxh;
    private Integer dylzfpmxxh;
    @BeanField("rowtype")
    private String fphxz;
    @BeanField("goodscode")
    private String sphfwssflhbbm;
    @BeanField("goodsname")
    private String hwhyslwfwmc;
    /**
     * spfwjc and xmmc have no BeanField key, so they stay null until their setters are called.
     */
    private String spfwjc;
    private String xmmc;
    @BeanField("specification")
    private String ggxh;
    @BeanField("unit")
    private String dw;
    @BeanField("num")
    private String sl;
    @BeanField("unitprice")
    private String dj;
    /**
     * je, slv and se keep the scale they arrive with; nothing here rounds them.
     */
    @BeanField("amount")
    private BigDecimal je;
    @BeanField("taxrate")
    private BigDecimal slv;
    @BeanField("tax")
    private BigDecimal se;
    /**
     * kce has no key, unlike the other amounts.
     */
    private BigDecimal kce;
    @BeanField("zzstsgl")
    private String yhzcbs;
    /**
     * jzfwfsd, jzxmmc and cqzsbh have no key and stay null unless set. ElecInvoiceUploadBuildInfo,
     * the building request's separate object, holds only kdsbz and tdzzsxmbh.
     */
    private String jzfwfsd;
    private String jzxmmc;
    private String cqzsbh;

    public Integer getMxxh() {
        return mxxh;
    }

    /**
     * Takes an Integer, so a null sequence number is allowed; nothing checks order or uniqueness
     * across lines.
     */
    public void setMxxh(Integer mxxh) {
        this.mxxh = mxxh;
    }

    public Integer getDylzfpmxxh() {
        return dylzfpmxxh;
    }

    public void setDylzfpmxxh(Integer dylzfpmxxh) {
        this.dylzfpmxxh = dylzfpmxxh;
    }

    public String getFphxz() {
        return fphxz;
    }

    public void setFphxz(String fphxz) {
        this.fphxz = fphxz;
    }

    public String getSphfwssflhbbm() {
        return sphfwssflhbbm;
    }

    public void setSphfwssflhbbm(String sphfwssflhbbm) {
        this.sphfwssflhbbm = sphfwssflhbbm;
    }

    public String getHwhyslwfwmc() {
        return hwhyslwfwmc;
    }

    public void setHwhyslwfwmc(String hwhyslwfwmc) {
        this.hwhyslwfwmc = hwhyslwfwmc;
    }

    public String getSpfwjc() {
        return spfwjc;
    }

    public void setSpfwjc(String spfwjc) {
        this.spfwjc = spfwjc;
    }

    public String getXmmc() {
        return xmmc;
    }

    public void setXmmc(String xmmc) {
        this.xmmc = xmmc;
    }

    public String getGgxh() {
        return ggxh;
    }

    public void setGgxh(String ggxh) {
        this.ggxh = ggxh;
    }

    public String getDw() {
        return dw;
    }

    public void setDw(String dw) {
        this.dw = dw;
    }

    public String getSl() {
        return sl;
    }

    public void setSl(String sl) {
        this.sl = sl;
    }

    public String getDj() {
        return dj;
    }

    public void setDj(String dj) {
        this.dj = dj;
    }

    /**
     * Returns the stored BigDecimal itself; BigDecimal is immutable, so callers cannot alter it
     * through this reference.
     */
    public BigDecimal getJe() {
        return je;
    }

    public void setJe(BigDecimal je) {
        this.je = je;
    }

    public BigDecimal getSlv() {
        return slv;
    }

    public void setSlv(BigDecimal slv) {
        this.slv = slv;
    }

    public BigDecimal getSe() {
        return se;
    }

    public void setSe(BigDecimal se) {
        this.se = se;
    }

    public BigDecimal getKce() {
        return kce;
    }

    public void setKce(BigDecimal kce) {
        this.kce = kce;
    }

    public String getYhzcbs() {
        return yhzcbs;
    }

    public void setYhzcbs(String yhzcbs) {
        this.yhzcbs = yhzcbs;
    }

    public String getJzfwfsd() {
        return jzfwfsd;
    }

    public void setJzfwfsd(String jzfwfsd) {
        this.jzfwfsd = jzfwfsd;
    }

    public String getJzxmmc() {
        return jzxmmc;
    }

    public void setJzxmmc(String jzxmmc) {
        this.jzxmmc = jzxmmc;
    }

    public String getCqzsbh() {
        return cqzsbh;
    }

    public void setCqzsbh(String cqzsbh) {
        this.cqzsbh = cqzsbh;
    }
}

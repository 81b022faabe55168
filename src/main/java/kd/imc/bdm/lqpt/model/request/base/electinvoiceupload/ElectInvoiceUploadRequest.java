/*
 * The invoice as uploaded to the tax platform (lqpt): seller, buyer, amounts and lines under the
 * platform's field names. Fields marked @BeanField are copied from the invoice of that property.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

import java.math.BigDecimal;
import java.util.List;

import kd.imc.bdm.common.annotation.BeanField;

/**
 * The build, estate lease, estate sale and freight requests add their own special-element fields
 * to these. The oil, purchase and tobacco requests add none and are this class under another type.
 * No field is checked, and every setter stores exactly what it gets.
 */
public class ElectInvoiceUploadRequest {

    /**
     * nsrsbh and fphm have no BeanField key and stay null until their setters run. LqEpConfig has
     * a field with the same name, nsrsbh.
     */
    private String nsrsbh;
    private String fphm;
    @BeanField("invoicetype")
    private String fppz;
    /**
     * kprq is declared as a String, so a date must be turned into text before setKprq.
     */
    @BeanField("issuetime")
    private String kprq;
    /**
     * Of the seller fields, only xsfdh and xsfzh have no key. The other four are keyed salertaxno,
     * salername, saleraddr and salerbank.
     */
    @BeanField("salertaxno")
    private String xsfnsrsbh;
    @BeanField("salername")
    private String xsfmc;
    @BeanField("saleraddr")
    private String xsfdz;
    private String xsfdh;
    @BeanField("salerbank")
    private String xsfkhh;
    private String xsfzh;
    /**
     * The buyer fields follow the same pattern: gmfdh and gmfzh have no key, and neither does
     * gmfzrrbz, which has no seller counterpart.
     */
    @BeanField("buyertaxno")
    private String gmfnsrsbh;
    @BeanField("buyername")
    private String gmfmc;
    @BeanField("buyeraddr")
    private String gmfdz;
    private String gmfdh;
    @BeanField("buyerbank")
    private String gmfkhh;
    private String gmfzh;
    private String gmfzrrbz;
    /**
     * The three totals are BigDecimal, keyed invoiceamount, totaltax and totalamount, and keep the
     * scale they are set with. No total is checked against the lines in fpmxList.
     */
    @BeanField("invoiceamount")
    private BigDecimal hjje;
    @BeanField("totaltax")
    private BigDecimal hjse;
    @BeanField("totalamount")
    private BigDecimal jshj;
    @BeanField("drawer")
    private String kpr;
    @BeanField("remark")
    private String bz;
    /**
     * hzqrxxdbh is keyed infocode; hzqrduuid beside it has no key.
     */
    @BeanField("infocode")
    private String hzqrxxdbh;
    private String hzqrduuid;
    /**
     * tdys is only a String keyed specialtype. The detail objects sit in subclass fields such as
     * jzfwtdys, bdcxstdys and ysmxList, and nothing here ties one to the other.
     */
    @BeanField("specialtype")
    private String tdys;
    /**
     * From qyDm to kdsbz, no field has a key, and each stays null unless its setter runs. This
     * kdsbz is separate from the kdsbz inside ElecInvoiceUploadBuildInfo and
     * ElecInvoiceUploadEstateSale.
     */
    private String qyDm;
    private String cezslxDm;
    private String sgfplxDm;
    private String ckywsyzcDm;
    private String zzsjzjtDm;
    private String gmfjbr;
    private String jbrsfzhm;
    private String gmfjbrlxdh;
    private String skyhmc;
    private String skyhzh;
    private String jsfs;
    private String ysxwfsd;
    private String kprzjhm;
    private String kprzjlx;
    private String ip;
    private String macdz;
    private String cpuid;
    private String zbxlh;
    private String kdsbz;
    /**
     * fpmxList is keyed items; each ElectInvoiceUploadItem carries keys of its own.
     */
    @BeanField("items")
    private List<ElectInvoiceUploadItem> fpmxList;

    public String getNsrsbh() {
        return nsrsbh;
    }

    public void setNsrsbh(String nsrsbh) {
        this.nsrsbh = nsrsbh;
    }

    public String getFphm() {
        return fphm;
    }

    public void setFphm(String fphm) {
        this.fphm = fphm;
    }

    public String getFppz() {
        return fppz;
    }

    public void setFppz(String fppz) {
        this.fppz = fppz;
    }

    public String getKprq() {
        return kprq;
    }

    /**
     * There is no format check: any String, null included, is stored as given.
     */
    public void setKprq(String kprq) {
        this.kprq = kprq;
    }

    public String getXsfnsrsbh() {
        return xsfnsrsbh;
    }

    public void setXsfnsrsbh(String xsfnsrsbh) {
        this.xsfnsrsbh = xsfnsrsbh;
    }

    public String getXsfmc() {
        return xsfmc;
    }

    public void setXsfmc(String xsfmc) {
        this.xsfmc = xsfmc;
    }

    public String getXsfdz() {
        return xsfdz;
    }

    public void setXsfdz(String xsfdz) {
        this.xsfdz = xsfdz;
    }

    public String getXsfdh() {
        return xsfdh;
    }

    public void setXsfdh(String xsfdh) {
        this.xsfdh = xsfdh;
    }

    public String getXsfkhh() {
        return xsfkhh;
    }

    public void setXsfkhh(String xsfkhh) {
        this.xsfkhh = xsfkhh;
    }

    public String getXsfzh() {
        return xsfzh;
    }

    public void setXsfzh(String xsfzh) {
        this.xsfzh = xsfzh;
    }

    public String getGmfnsrsbh() {
        return gmfnsrsbh;
    }

    public void setGmfnsrsbh(String gmfnsrsbh) {
        this.gmfnsrsbh = gmfnsrsbh;
    }

    public String getGmfmc() {
        return gmfmc;
    }

    public void setGmfmc(String gmfmc) {
        this.gmfmc = gmfmc;
    }

    public String getGmfdz() {
        return gmfdz;
    }

    public void setGmfdz(String gmfdz) {
        this.gmfdz = gmfdz;
    }

    public String getGmfdh() {
        return gmfdh;
    }

    public void setGmfdh(String gmfdh) {
        this.gmfdh = gmfdh;
    }

    public String getGmfkhh() {
        return gmfkhh;
    }

    public void setGmfkhh(String gmfkhh) {
        this.gmfkhh = gmfkhh;
    }

    public String getGmfzh() {
        return gmfzh;
    }

    public void setGmfzh(String gmfzh) {
        this.gmfzh = gmfzh;
    }

    public String getGmfzrrbz() {
        return gmfzrrbz;
    }

    public void setGmfzrrbz(String gmfzrrbz) {
        this.gmfzrrbz = gmfzrrbz;
    }

    public BigDecimal getHjje() {
        return hjje;
    }

    /**
     * The BigDecimal is stored as passed, so 10.5 and 10.50 keep their different scales here.
     */
    public void setHjje(BigDecimal hjje) {
        this.hjje = hjje;
    }

    public BigDecimal getHjse() {
        return hjse;
    }

    public void setHjse(BigDecimal hjse) {
        this.hjse = hjse;
    }

    public BigDecimal getJshj() {
        return jshj;
    }

    public void setJshj(BigDecimal jshj) {
        this.jshj = jshj;
    }

    public String getKpr() {
        return kpr;
    }

    public void setKpr(String kpr) {
        this.kpr = kpr;
    }

    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

    public String getHzqrxxdbh() {
        return hzqrxxdbh;
    }

    public void setHzqrxxdbh(String hzqrxxdbh) {
        this.hzqrxxdbh = hzqrxxdbh;
    }

    public String getHzqrduuid() {
        return hzqrduuid;
    }

    public void setHzqrduuid(String hzqrduuid) {
        this.hzqrduuid = hzqrduuid;
    }

    public String getTdys() {
        return tdys;
    }

    public void setTdys(String tdys) {
        this.tdys = tdys;
    }

    public String getQyDm() {
        return qyDm;
    }

    public void setQyDm(String qyDm) {
        this.qyDm = qyDm;
    }

    public String getCezslxDm() {
        return cezslxDm;
    }

    public void setCezslxDm(String cezslxDm) {
        this.cezslxDm = cezslxDm;
    }

    public String getSgfplxDm() {
        return sgfplxDm;
    }

    public void setSgfplxDm(String sgfplxDm) {
        this.sgfplxDm = sgfplxDm;
    }

    public String getCkywsyzcDm() {
        return ckywsyzcDm;
    }

    public void setCkywsyzcDm(String ckywsyzcDm) {
        this.ckywsyzcDm = ckywsyzcDm;
    }

    public String getZzsjzjtDm() {
        return zzsjzjtDm;
    }

    public void setZzsjzjtDm(String zzsjzjtDm) {
        this.zzsjzjtDm = zzsjzjtDm;
    }

    public String getGmfjbr() {
        return gmfjbr;
    }

    public void setGmfjbr(String gmfjbr) {
        this.gmfjbr = gmfjbr;
    }

    public String getJbrsfzhm() {
        return jbrsfzhm;
    }

    public void setJbrsfzhm(String jbrsfzhm) {
        this.jbrsfzhm = jbrsfzhm;
    }

    public String getGmfjbrlxdh() {
        return gmfjbrlxdh;
    }

    public void setGmfjbrlxdh(String gmfjbrlxdh) {
        this.gmfjbrlxdh = gmfjbrlxdh;
    }

    public String getSkyhmc() {
        return skyhmc;
    }

    public void setSkyhmc(String skyhmc) {
        this.skyhmc = skyhmc;
    }

    public String getSkyhzh() {
        return skyhzh;
    }

    public void setSkyhzh(String skyhzh) {
        this.skyhzh = skyhzh;
    }

    public String getJsfs() {
        return jsfs;
    }

    public void setJsfs(String jsfs) {
        this.jsfs = jsfs;
    }

    public String getYsxwfsd() {
        return ysxwfsd;
    }

    public void setYsxwfsd(String ysxwfsd) {
        this.ysxwfsd = ysxwfsd;
    }

    public String getKprzjhm() {
        return kprzjhm;
    }

    public void setKprzjhm(String kprzjhm) {
        this.kprzjhm = kprzjhm;
    }

    public String getKprzjlx() {
        return kprzjlx;
    }

    public void setKprzjlx(String kprzjlx) {
        this.kprzjlx = kprzjlx;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getMacdz() {
        return macdz;
    }

    public void setMacdz(String macdz) {
        this.macdz = macdz;
    }

    public String getCpuid() {
        return cpuid;
    }

    public void setCpuid(String cpuid) {
        this.cpuid = cpuid;
    }

    public String getZbxlh() {
        return zbxlh;
    }

    public void setZbxlh(String zbxlh) {
        this.zbxlh = zbxlh;
    }

    public String getKdsbz() {
        return kdsbz;
    }

    public void setKdsbz(String kdsbz) {
        this.kdsbz = kdsbz;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this request.
     */
    public List<ElectInvoiceUploadItem> getFpmxList() {
        return fpmxList;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show here; a null
     * list is kept as null.
     */
    public void setFpmxList(List<ElectInvoiceUploadItem> fpmxList) {
        this.fpmxList = fpmxList;
    }
}

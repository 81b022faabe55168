/*
 * Special elements of a real estate sale, partly copied from the invoice.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys;

import java.math.BigDecimal;

import kd.imc.bdm.common.annotation.BeanField;

/**
 * Three of the six fields carry keys: landtaxno, approvedprice and actualturnover. wqhtbabh,
 * bdczldz and kdsbz have none and stay null until set. bdczldz also appears on
 * ElectInvoiceUploadEstateLeaseRequest as a field of its own.
 */
public class ElecInvoiceUploadEstateSale {

    private String wqhtbabh;
    private String bdczldz;
    private String kdsbz;
    @BeanField("landtaxno")
    private String tdzzsxmbh;
    /**
     * hdjsjg and sjcjhsje are BigDecimal while tdzzsxmbh is a String, so the two amounts keep
     * their given scale. A String amount, such as those in RealEstateSalesItem, has to be parsed
     * before it can be set here.
     */
    @BeanField("approvedprice")
    private BigDecimal hdjsjg;
    @BeanField("actualturnover")
    private BigDecimal sjcjhsje;

    public String getWqhtbabh() {
        return wqhtbabh;
    }

    public void setWqhtbabh(String wqhtbabh) {
        this.wqhtbabh = wqhtbabh;
    }

    public String getBdczldz() {
        return bdczldz;
    }

    public void setBdczldz(String bdczldz) {
        this.bdczldz = bdczldz;
    }

    public String getKdsbz() {
        return kdsbz;
    }

    public void setKdsbz(String kdsbz) {
        this.kdsbz = kdsbz;
    }

    public String getTdzzsxmbh() {
        return tdzzsxmbh;
    }

    public void setTdzzsxmbh(String tdzzsxmbh) {
        this.tdzzsxmbh = tdzzsxmbh;
    }

    public BigDecimal getHdjsjg() {
        return hdjsjg;
    }

    public void setHdjsjg(BigDecimal hdjsjg) {
        this.hdjsjg = hdjsjg;
    }

    public BigDecimal getSjcjhsje() {
        return sjcjhsje;
    }

    public void setSjcjhsje(BigDecimal sjcjhsje) {
        this.sjcjhsje = sjcjhsje;
    }
}

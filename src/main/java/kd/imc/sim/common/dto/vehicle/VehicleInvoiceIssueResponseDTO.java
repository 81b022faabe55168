/*
 * Carries the reply to an invoice issue request as a mutable bean: request id, order number,
 * invoice code and number, check code, issue date, and the untaxed, tax and tax-inclusive totals.
 * Every amount and the date are held as unparsed strings, so callers must convert them themselves.
 * Only the duplicate flag is typed. Each getter returns whatever its setter last stored.
 */
package kd.imc.sim.common.dto.vehicle;

/**
 * 开票返回信息
 */
public class VehicleInvoiceIssueResponseDTO {


    /**
     * 请求编号 business_id
     */
    private String business_id;

    /**
     * 订单号
     */
    private String ddh;

    /**
     * 发票代码
     */
    private String fpdm;

    /**
     * 发票号码
     */
    private String fphm;

    /**
     * 合计不含税金额
     */
    private String hjbhsje;

    /**
     * 是否重复
     */
    private Boolean is_duplicate;

    /**
     * 价税合计金额
     */
    private String jshjje;

    /**
     * 校验码
     */
    private String jym;

    /**
     * 合计税额
     */
    private String kphjse;

    /**
     * 开票日期
     */
    private String kprq;

    /**
     * Accessor names keep the field's underscore, e.g. getBusiness_id, so JavaBeans introspection
     * reports the property as business_id rather than businessId.
     */
    public String getBusiness_id() {
        return business_id;
    }

    public void setBusiness_id(String business_id) {
        this.business_id = business_id;
    }

    public String getDdh() {
        return ddh;
    }

    public void setDdh(String ddh) {
        this.ddh = ddh;
    }

    public String getFpdm() {
        return fpdm;
    }

    public void setFpdm(String fpdm) {
        this.fpdm = fpdm;
    }

    public String getFphm() {
        return fphm;
    }

    public void setFphm(String fphm) {
        this.fphm = fphm;
    }

    public String getHjbhsje() {
        return hjbhsje;
    }

    public void setHjbhsje(String hjbhsje) {
        this.hjbhsje = hjbhsje;
    }

    /**
     * This returns a boxed Boolean that is null until setIs_duplicate is called, so unboxing it
     * straight into a boolean would throw NullPointerException.
     */
    public Boolean getIs_duplicate() {
        return is_duplicate;
    }

    public void setIs_duplicate(Boolean is_duplicate) {
        this.is_duplicate = is_duplicate;
    }

    public String getJshjje() {
        return jshjje;
    }

    public void setJshjje(String jshjje) {
        this.jshjje = jshjje;
    }

    public String getJym() {
        return jym;
    }

    public void setJym(String jym) {
        this.jym = jym;
    }

    public String getKphjse() {
        return kphjse;
    }

    public void setKphjse(String kphjse) {
        this.kphjse = kphjse;
    }

    public String getKprq() {
        return kprq;
    }

    public void setKprq(String kprq) {
        this.kprq = kprq;
    }
}

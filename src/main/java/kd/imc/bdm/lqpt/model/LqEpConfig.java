/*
 * A taxpayer's configuration on the tax platform (lqpt): its platform number as a using unit.
 */
package kd.imc.bdm.lqpt.model;

public class LqEpConfig {

    private String nsrsbh;
    private String sydwptbh;

    public String getNsrsbh() {
        return nsrsbh;
    }

    public void setNsrsbh(String nsrsbh) {
        this.nsrsbh = nsrsbh;
    }

    public String getSydwptbh() {
        return sydwptbh;
    }

    public void setSydwptbh(String sydwptbh) {
        this.sydwptbh = sydwptbh;
    }
}

/*
 * Special elements of a building service: cross-city flag and land VAT project number.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys;

public class ElecInvoiceUploadBuildInfo {

    private String kdsbz;
    private String tdzzsxmbh;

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
}

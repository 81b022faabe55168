/*
 * What the tax platform (lqpt) answers to an accepted upload: its acceptance serial number.
 */
package kd.imc.bdm.lqpt.model.response.base.electinvoiceupload;

public class ElectInvoiceUploadResponse {

    private String sllsh;

    public String getSllsh() {
        return sllsh;
    }

    public void setSllsh(String sllsh) {
        this.sllsh = sllsh;
    }
}

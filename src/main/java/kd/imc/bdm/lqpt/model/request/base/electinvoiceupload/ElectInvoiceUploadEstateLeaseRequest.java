/*
 * Upload request of a real estate lease (E06) invoice: the estate address and the lease period.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

public class ElectInvoiceUploadEstateLeaseRequest extends ElectInvoiceUploadRequest {

    private String bdczldz;
    private String zlqqz;

    public String getBdczldz() {
        return bdczldz;
    }

    public void setBdczldz(String bdczldz) {
        this.bdczldz = bdczldz;
    }

    public String getZlqqz() {
        return zlqqz;
    }

    public void setZlqqz(String zlqqz) {
        this.zlqqz = zlqqz;
    }
}

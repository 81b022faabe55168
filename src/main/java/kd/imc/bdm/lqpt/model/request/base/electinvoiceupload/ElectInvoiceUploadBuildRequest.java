/*
 * Upload request of a building service (E03) invoice.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElecInvoiceUploadBuildInfo;

/**
 * Adds one ElecInvoiceUploadBuildInfo under jzfwtdys, which is null until set. Its kdsbz is a
 * field apart from the inherited kdsbz, so each must be set on its own.
 */
public class ElectInvoiceUploadBuildRequest extends ElectInvoiceUploadRequest {

    private ElecInvoiceUploadBuildInfo jzfwtdys;

    public ElecInvoiceUploadBuildInfo getJzfwtdys() {
        return jzfwtdys;
    }

    public void setJzfwtdys(ElecInvoiceUploadBuildInfo jzfwtdys) {
        this.jzfwtdys = jzfwtdys;
    }
}

/*
 * Upload request of a real estate sale (E05) invoice.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElecInvoiceUploadEstateSale;

/**
 * Adds one ElecInvoiceUploadEstateSale under bdcxstdys, which carries no BeanField key and stays
 * null until set. Its kdsbz is separate from the inherited one.
 */
public class ElectInvoiceUploadEstateSaleRequest extends ElectInvoiceUploadRequest {

    private ElecInvoiceUploadEstateSale bdcxstdys;

    public ElecInvoiceUploadEstateSale getBdcxstdys() {
        return bdcxstdys;
    }

    public void setBdcxstdys(ElecInvoiceUploadEstateSale bdcxstdys) {
        this.bdcxstdys = bdcxstdys;
    }
}

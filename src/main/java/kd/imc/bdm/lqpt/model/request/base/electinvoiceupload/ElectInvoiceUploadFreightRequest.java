/*
 * Upload request of a freight (E04) invoice with its transport details.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

import java.util.List;

import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElecInvoiceUploadFreight;

public class ElectInvoiceUploadFreightRequest extends ElectInvoiceUploadRequest {

    private List<ElecInvoiceUploadFreight> ysmxList;

    public List<ElecInvoiceUploadFreight> getYsmxList() {
        return ysmxList;
    }

    public void setYsmxList(List<ElecInvoiceUploadFreight> ysmxList) {
        this.ysmxList = ysmxList;
    }
}

/*
 * Upload request of a refined oil (E01) invoice.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

public class ElectInvoiceUploadOilRequest extends ElectInvoiceUploadRequest {
}

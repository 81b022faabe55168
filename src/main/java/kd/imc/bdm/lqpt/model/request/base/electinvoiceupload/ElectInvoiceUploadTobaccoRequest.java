/*
 * Upload request of a tobacco (E18) invoice.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

public class ElectInvoiceUploadTobaccoRequest extends ElectInvoiceUploadRequest {
}

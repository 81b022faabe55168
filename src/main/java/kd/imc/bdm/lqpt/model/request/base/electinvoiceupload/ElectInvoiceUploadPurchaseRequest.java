/*
 * Upload request of a purchase (02) invoice, its buyer and seller swapped.
 */
package kd.imc.bdm.lqpt.model.request.base.electinvoiceupload;

public class ElectInvoiceUploadPurchaseRequest extends ElectInvoiceUploadRequest {
}

/*
 * Fills an issued invoice with the file data the issuing side returned.
 */
package kd.imc.sim.common.service;

import kd.bos.dataentity.entity.DynamicObject;

import org.apache.commons.lang3.StringUtils;

public class InvoiceIsmcSyncToImcService {

    /** A returned PDF address becomes the invoice's pdffileurl. */
    public static void fillPdfUrl(DynamicObject invoice, String fileUrl) {
        if (StringUtils.isNotBlank(fileUrl) && fileUrl.toLowerCase().contains(".pdf")) {
            invoice.set("pdffileurl", fileUrl);
        }
    }
}

/*
 * Pushes invoices issued through the tax component to the tax control system (ISMC); the
 * invoice's uploadismcstatus becomes "1" when ISMC takes it and "2" when it refuses.
 */
package kd.imc.sim.common.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.RequestUtils;
import kd.imc.bdm.common.util.UUID;

public class ImcPushInvoiceToIsmcService {

    /**
     * @param invoice issued invoice
     * @param isIssue true after issuing, false after a void
     */
    public static void componentInvoicePushToISMCRequest(DynamicObject invoice, boolean isIssue) {
        String issueSource = invoice.getString("issuesource");
        if (!"0".equals(issueSource) && !"3".equals(issueSource)) {
            return;
        }
        Map<String, Object> request = new HashMap<>();
        for (String field : new String[]{"orderno", "salertaxno", "jqbh", "invoicecode", "invoiceno", "invoicetype",
                "invoiceamount", "totaltax", "totalamount", "issuetime", "invoicestatus"}) {
            request.put(field, invoice.get(field));
        }
        request.put("optype", isIssue ? "issue" : "invalid");
        MsgResponse response = RequestUtils.doRequest(UUID.next(), "UploadInvoice", request);
        invoice.set("uploadismcstatus", ErrorType.SUCCESS.getCode().equalsIgnoreCase(response.getErrorCode()) ? "1" : "2");
        ImcSaveServiceHelper.update(invoice);
    }
}

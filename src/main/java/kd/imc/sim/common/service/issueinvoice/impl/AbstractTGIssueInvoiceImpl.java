/*
 * Shared steps for the issuing implementations built on this class. rewriteInvoice rounds and
 * fills defaults in an invoice's header and line fields before issuing, and warpResponseData
 * applies the issuing reply. The two bookkeeping methods keep at most one pending record per order
 * number in sim_async_issue_invoice. A submitted-but-unfinished reply adds that record, and a
 * success fills the invoice from the reply JSON and deletes it.
 */
package kd.imc.sim.common.service.issueinvoice.impl;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.sim.common.service.InvoiceIsmcSyncToImcService;
import kd.imc.sim.common.service.issueinvoice.IIssueInvoice;
import kd.imc.sim.common.utils.MathUtils;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractTGIssueInvoiceImpl implements IIssueInvoice {

    protected void rewriteInvoice(DynamicObject invoice) {
        //抬头信息
        invoice.set("thirdserialno", invoice.getString("orderno"));
        // Header amounts are rounded half-up to two decimals, so 12.345 becomes 12.35.
        invoice.set("invoiceamount", invoice.getBigDecimal("invoiceamount").setScale(2, BigDecimal.ROUND_HALF_UP));
        invoice.set("totaltax", invoice.getBigDecimal("totaltax").setScale(2, BigDecimal.ROUND_HALF_UP));
        invoice.set("totalamount", invoice.getBigDecimal("totalamount").setScale(2, BigDecimal.ROUND_HALF_UP));
        String qdbz = invoice.getString("inventorymark");
        if (StringUtils.isBlank(qdbz)) {
            invoice.set("inventorymark", "0");
        }

        // A zero or missing deduction is cleared to null rather than kept as 0.
        if (MathUtils.isNullOrZero(invoice.getBigDecimal("deduction"))) {
            invoice.set("deduction", null);
        }
        //行信息
        DynamicObjectCollection items = invoice.getDynamicObjectCollection("items");
        for (DynamicObject item : items) {
            item.set("amount", item.getBigDecimal("amount").setScale(2, BigDecimal.ROUND_HALF_UP));
            item.set("tax", item.getBigDecimal("tax").setScale(2, BigDecimal.ROUND_HALF_UP));


            BigDecimal num = item.getBigDecimal("num");
            // Without a quantity, the unit price is cleared too, so a line carries either both
            // values or neither.
            if (MathUtils.isNullOrZero(num)) {
                item.set("unitprice", null);
                item.set("num", null);
            } else {
                // Quantity and unit price keep eight decimals, so 1.123456785 becomes 1.12345679.
                item.set("num", item.getBigDecimal("num").setScale(8, BigDecimal.ROUND_HALF_UP));
                item.set("unitprice", item.getBigDecimal("unitprice").setScale(8, BigDecimal.ROUND_HALF_UP));
            }
        }
    }


    /**
     * Only the success and submitted codes change anything; any other code leaves the invoice and
     * response untouched. issueChannel is stored only on a newly created pending record.
     */
    protected void warpResponseData(DynamicObject invoice, MsgResponse msgResponse, String issueChannel) {
        //开票结果,成功或者提交成功
        if (ErrorType.SUCCESS.getCode().equalsIgnoreCase(msgResponse.getErrorCode())) {
            warpIssueSuccess(invoice, JSONObject.parseObject(msgResponse.getRespData()));
        } else if (ErrorType.SUBMITED.getCode().equalsIgnoreCase(msgResponse.getErrorCode())) {
            // A submitted reply gets the submitted status name as its message, and its order is
            // queued for later result queries.
            msgResponse.setErrorMsg(ErrorType.SUBMITED.getName());
            saveAsyncIssueInvoice(invoice, issueChannel);
        }
    }


    /**
     * Looks up a pending record by order number and creates one only if none exists. Repeated
     * submissions of one order therefore neither duplicate the record nor reset its querycount,
     * which starts at 0.
     */
    protected void saveAsyncIssueInvoice(DynamicObject invoice, String issueChannel) {
        DynamicObject syncIssue = BusinessDataServiceHelper.loadSingle("sim_async_issue_invoice", "querycount", new QFilter("orderno", "=", invoice.getString("orderno")).toArray());
        if (syncIssue == null) {
            syncIssue = BusinessDataServiceHelper.newDynamicObject("sim_async_issue_invoice");
            syncIssue.set("orderno", invoice.getString("orderno"));
            syncIssue.set("issuechannel", issueChannel);
            syncIssue.set("createdate", new Date());
            syncIssue.set("govorderno", invoice.getString("govorderno"));
            syncIssue.set("salertaxno", invoice.getString("salertaxno"));
            syncIssue.set("querycount", 0);
            ImcSaveServiceHelper.save(syncIssue);
        }
    }

    /**
     * Copies the code, number, check code, file URL and related fields from the reply into the
     * invoice. It then deletes any pending record for the order number, ending the queue entry
     * that saveAsyncIssueInvoice created.
     */
    public static void warpIssueSuccess(DynamicObject invoice, JSONObject resJson) {
        invoice.set("invoicecode", resJson.getString("invoicecode"));
        invoice.set("invoiceno", resJson.getString("invoiceno"));
        // A reply without issuetime is stamped with the current time.
        Date date = null == resJson.get("issuetime") ? new Date() : resJson.getDate("issuetime");
        invoice.set("issuetime", date);
        invoice.set("checkcode", resJson.getString("checkcode"));
        invoice.set("skm", resJson.getString("skm"));
        invoice.set("fileurl", resJson.getString("fileurl"));

        String fileUrl = resJson.getString("fileurl");
        // A PDF URL is filled from fileurl only for types that InvoiceUtils reports as etc and not
        // all-electronic.
        if (!InvoiceUtils.isAllEInvoice(invoice.getString("invoicetype")) && InvoiceUtils.isEtcInvoice(invoice.getString("invoicetype"))) {
            InvoiceIsmcSyncToImcService.fillPdfUrl(invoice, fileUrl);
        }
        invoice.set("snapshoturl", resJson.getString("snapshoturl"));
        invoice.set("ofdstatus", resJson.getString("ofdstatus"));

        String terminalNo = resJson.getString("terminalno");
        // A blank terminal number keeps the invoice's existing value.
        if (StringUtils.isNotBlank(terminalNo)) {
            invoice.set("terminalno", terminalNo);
        }
        //删除待同步服务端的发票
        DeleteServiceHelper.delete("sim_async_issue_invoice", new QFilter("orderno", "=", invoice.getString("orderno")).toArray());
    }

}

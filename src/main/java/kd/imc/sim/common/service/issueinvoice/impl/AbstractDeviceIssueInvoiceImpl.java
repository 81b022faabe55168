/*
 * A channel that issues through a tax device: it takes the invoices whose issuesource is one of
 * its device types, sends the prepared invoice to the device's component and applies the reply.
 */
package kd.imc.sim.common.service.issueinvoice.impl;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSONArray;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.bdm.common.constant.ComponentInterfaceTypeEnum;
import kd.imc.bdm.common.dto.ComponentRequest;
import kd.imc.bdm.common.helper.ComponentServiceHelper;
import kd.imc.bdm.common.message.model.MsgResponse;

/**
 * Subclasses only supply the channel name and the issuesource codes they serve; rewriteInvoice and
 * warpResponseData come from AbstractTGIssueInvoiceImpl.
 */
public abstract class AbstractDeviceIssueInvoiceImpl extends AbstractTGIssueInvoiceImpl {

    private final String channel;
    /**
     * Codes are compared with issuesource as exact strings; Arrays.asList gives a fixed-size list.
     */
    private final List<String> deviceTypes;

    protected AbstractDeviceIssueInvoiceImpl(String channel, String... deviceTypes) {
        this.channel = channel;
        this.deviceTypes = Arrays.asList(deviceTypes);
    }

    @Override
    public boolean support(DynamicObject invoice) {
        // An invoice with no issuesource, or with a code outside this channel's list, is not
        // supported.
        return deviceTypes.contains(invoice.getString("issuesource"));
    }

    @Override
    public MsgResponse issue(DynamicObject invoice) {
        // The invoice is rewritten before the request data is read from it, so the device receives
        // the rewritten values.
        rewriteInvoice(invoice);
        ComponentRequest request = new ComponentRequest(ComponentInterfaceTypeEnum.INVOICE_OPEN.getCzlx(),
                toRequestData(invoice), invoice.getString("jqbh"), invoice.getString("orderno"));
        // The component address is chosen by the invoice's device number (jqbh), the same number
        // sent in the request.
        JSONObject reply = ComponentServiceHelper.doPost(ComponentServiceHelper.getComponentRequestUrl(invoice.getString("jqbh")),
                JSONObject.toJSONString(request));
        MsgResponse response = new MsgResponse();
        response.setMsgId(invoice.getString("orderno"));
        // The reply's errcode, description and data map directly onto the response, whose msgId is
        // the invoice's order number.
        response.setErrorCode(reply.getString("errcode"));
        response.setErrorMsg(reply.getString("description"));
        response.setRespData(reply.getString("data"));
        // Called only after the response holds the reply, together with the channel name.
        warpResponseData(invoice, response, channel);
        return response;
    }

    /**
     * Each name is both the invoice field read and the key written into the request JSON.
     */
    private static final String[] HEADER = {"orderno", "invoicetype", "issuetype", "salertaxno", "salername", "buyertaxno",
            "buyername", "invoiceamount", "totaltax", "totalamount", "originalinvoicecode", "originalinvoiceno", "infocode", "remark"};
    private static final String[] ITEM = {"goodsname", "goodscode", "num", "unitprice", "amount", "taxrate", "tax"};

    /**
     * Header fields come first, then one JSON row per invoice line under "items", in the order of
     * the invoice's items collection.
     */
    private static JSONObject toRequestData(DynamicObject invoice) {
        JSONObject data = new JSONObject();
        for (String field : HEADER) {
            data.put(field, invoice.get(field));
        }
        JSONArray items = new JSONArray();
        for (DynamicObject item : invoice.getDynamicObjectCollection("items")) {
            JSONObject row = new JSONObject();
            for (String field : ITEM) {
                row.put(field, item.get(field));
            }
            items.add(row);
        }
        data.put("items", items);
        return data;
    }
}

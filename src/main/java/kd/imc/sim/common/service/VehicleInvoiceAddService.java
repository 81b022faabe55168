/*
 * Stores a received motor vehicle sales invoice (type "12" in the received JSON) as a
 * sim_vehicleinvoice record, or updates the status of the stored one with the same code and number.
 */
package kd.imc.sim.common.service;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Stores motor vehicle sales invoices only in sim_vehicleinvoice, keyed by invoice code and
 * number.
 */
public class VehicleInvoiceAddService {

    private static final String ENTITY = "sim_vehicleinvoice";

    /**
     * A blank code or number gives an error response and nothing is stored; otherwise the record
     * is inserted or its status updated and a success response is returned.
     */
    public static MsgResponse VehicleInvoiceAddService(JSONObject json) {
        String invoiceCode = json.getString("invoiceCode");
        String invoiceNo = json.getString("invoiceNo");
        // Both code and number are needed because together they form the lookup key; null, empty
        // and whitespace-only values all count as blank.
        if (StringUtils.isAnyBlank(invoiceCode, invoiceNo)) {
            return MsgResponse.valueOfError(ErrorType.FAIL.getCode(), ResManager.loadKDString("发票代码、号码不能为空", "VehicleInvoiceAddService_0", "imc-sim-common"));
        }
        // The received status is mapped by InvoiceAddServiceImpl.matchStatus before it is stored.
        String status = InvoiceAddServiceImpl.matchStatus(json.getString("invoiceStatus"));
        DynamicObject vehicle = BusinessDataServiceHelper.loadSingle(ENTITY, "",
                new QFilter("invoicecode", "=", invoiceCode).and("invoiceno", "=", invoiceNo).toArray());
        // Header fields are filled only when the record is created; for an invoice already stored,
        // every field except invoicestatus keeps its saved value.
        if (vehicle == null) {
            vehicle = BusinessDataServiceHelper.newDynamicObject(ENTITY);
            // The generated order number identifies the new record and is returned later as the
            // response's msgId.
            vehicle.set("orderno", UUID.next());
            // The invoice type is always stored as "006", whatever type the received JSON names.
            vehicle.set("invoicetype", "006");
            vehicle.set("invoicecode", invoiceCode);
            vehicle.set("invoiceno", invoiceNo);
            vehicle.set("jqbh", json.getString("machineNo"));
            vehicle.set("salertaxno", json.getString("salerTaxNo"));
            vehicle.set("salername", json.getString("salerName"));
            vehicle.set("buyertaxno", json.getString("buyerTaxNo"));
            vehicle.set("buyername", json.getString("buyerName"));
            vehicle.set("invoiceamount", json.getBigDecimal("invoiceAmount"));
            vehicle.set("totaltax", json.getBigDecimal("totalTaxAmount"));
            vehicle.set("totalamount", json.getBigDecimal("totalAmount"));
            vehicle.set("issuetime", json.getDate("invoiceDate"));
            vehicle.set("skm", json.getString("cipherArea"));
            vehicle.set("orgid", json.getString("orgid"));
        }
        // The status is set on new and existing records alike, so a repeated call with a new
        // status only changes the status.
        vehicle.set("invoicestatus", status);
        ImcSaveServiceHelper.save(vehicle);
        MsgResponse response = new MsgResponse();
        response.setErrorCode(ErrorType.SUCCESS.getCode());
        response.setErrorMsg(ErrorType.SUCCESS.getName());
        // For an existing record this is its stored order number, so callers get the same msgId
        // each time for one invoice.
        response.setMsgId(vehicle.getString("orderno"));
        return response;
    }
}

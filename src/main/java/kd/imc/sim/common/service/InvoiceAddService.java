/*
 * Stores invoices received from outside (the invoice pool, the invoice cloud) as sim_vatinvoice
 * records.
 */
package kd.imc.sim.common.service;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.bdm.common.model.BaseInvoice;

public interface InvoiceAddService {

    /** Adds the invoice or updates its status; the MsgResponse as JSON. */
    String addInvoice(JSONObject jsonObject);

    /** True when a record was inserted or its status changed. */
    boolean saveAwsInvoice(JSONObject jsonObject);

    DynamicObject fillInfoAndSave(BaseInvoice baseInvoice, String invoiceType);

    DynamicObject updateLocalInvoiceStatus(BaseInvoice baseInvoice);

    /** Marks the blue invoice of a newly saved red invoice. */
    void saveBlueInvoiceStatus(DynamicObject invoiceObj);
}

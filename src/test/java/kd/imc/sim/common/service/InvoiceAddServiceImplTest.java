/*
 * Tests receiving invoices as JSON through InvoiceAddServiceImpl.addInvoice, and the batch sync in
 * AwsSyncInvoiceService. Each test clears the DataStore and the invoices published to
 * AwsFpyService. The cases cover first storage, a status update when the same number arrives
 * again, routing type "12" to the vehicle entity, and a red invoice changing the status of the
 * blue one named in its remark. The last case syncs the published invoices that fall in a logged
 * date range.
 */
package kd.imc.sim.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.service.AwsFpyService;

public class InvoiceAddServiceImplTest {

    @Before
    public void reset() {
        DataStore.clear();
        AwsFpyService.clear();
    }

    /**
     * Builds a received invoice with a fixed code, a fixed seller and one line of 100 plus 13 tax,
     * for 113 in all; only the number and the status vary. Type "0" here; the red case sets it to
     * "1".
     */
    private static JSONObject received(String invoiceNo, String status) {
        return JSON.parseObject("{\"invoiceType\":\"1\",\"invoiceCode\":\"044031900111\",\"invoiceNo\":\"" + invoiceNo
                + "\",\"invoiceStatus\":\"" + status + "\",\"type\":\"0\",\"salerTaxNo\":\"91440300MA5F000001\",\"salerName\":\"深圳甲公司\","
                + "\"buyerName\":\"乙公司\",\"invoiceDate\":\"2026-12-01 10:00:00\",\"invoiceAmount\":100,\"totalTaxAmount\":13,"
                + "\"totalAmount\":113,\"items\":[{\"goodsName\":\"*计算机*笔记本\",\"num\":\"1\",\"unitPrice\":\"100\","
                + "\"taxRate\":\"0.13\",\"detailAmount\":100,\"taxAmount\":13}]}");
    }

    /**
     * Finds the stored invoice by its number alone, and returns null when no row matches.
     */
    private static DynamicObject stored(String invoiceNo) {
        return BusinessDataServiceHelper.loadSingle("sim_vatinvoice", "",
                new QFilter("invoiceno", "=", invoiceNo).toArray());
    }

    @Test
    public void addsAReceivedInvoiceThenFollowsItsStatus() {
        InvoiceAddServiceImpl service = new InvoiceAddServiceImpl();
        // The first add answers errorCode "0000" and a msgId, which is saved as the invoice's
        // orderno along with its one item line.
        JSONObject first = JSON.parseObject(service.addInvoice(received("00000011", "0")));
        assertEquals("0000", first.getString("errorCode"));
        assertEquals(first.getString("msgId"), stored("00000011").getString("orderno"));
        assertEquals(1, stored("00000011").getDynamicObjectCollection("items").size());

        // Sending the same number again with status "2" updates the stored row, which then shows
        // status "6".
        service.addInvoice(received("00000011", "2"));
        assertEquals("6", stored("00000011").getString("invoicestatus"));

        JSONObject vehicle = received("00000012", "0");
        // Invoice type "12" is stored in sim_vehicleinvoice with invoicetype "006" instead of in
        // sim_vatinvoice.
        vehicle.put("invoiceType", "12");
        assertEquals("0000", JSON.parseObject(service.addInvoice(vehicle)).getString("errorCode"));
        assertEquals("006", BusinessDataServiceHelper.loadSingle("sim_vehicleinvoice", "",
                new QFilter("invoiceno", "=", "00000012").toArray()).getString("invoicetype"));
    }

    @Test
    public void aRedFlushedStatusLeavesOtherInvoicesAlone() {
        InvoiceAddServiceImpl service = new InvoiceAddServiceImpl();
        service.addInvoice(received("00001001", "0"));
        service.addInvoice(received("00001002", "0"));
        // Status "3" for 00001002 changes only that invoice.
        service.addInvoice(received("00001002", "3"));
        assertEquals("0", stored("00001001").getString("invoicestatus"));
        assertEquals("3", stored("00001002").getString("invoicestatus"));
        // No row matches "1001", so the number is matched exactly and not as a suffix of 00001001.
        assertNull(stored("1001"));

        JSONObject red = received("00001004", "0");
        red.put("type", "1");
        // The remark names the blue invoice's code and number, 044031900111 and 00001003.
        red.put("remark", "对应正数发票代码:044031900111号码:00001003");
        // The red invoice arrives before its blue one exists. The blue is still marked "3" later,
        // when the red is sent again with status "1".
        service.addInvoice(red);
        service.addInvoice(received("00001003", "0"));
        red.put("invoiceStatus", "1");
        service.addInvoice(red);
        assertEquals("3", stored("00001003").getString("invoicestatus"));
    }

    @Test
    public void syncsTheCloudsInvoicesOfTheLoggedDays() {
        JSONObject cloudInvoice = received("00000021", "0");
        // Sets taxFlag 0 on the line before the invoice is published to the cloud service.
        cloudInvoice.getJSONArray("items").getJSONObject(0).put("taxFlag", 0);
        AwsFpyService.publish(cloudInvoice);
        // The log names the seller's tax number and a client id. Its date range, 2026-12-01 to
        // 2026-12-31, covers the invoice date.
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("bdm_his_sync_log");
        log.set("tax_no", "91440300MA5F000001");
        log.set("clientid", "client-1");
        log.set("data_date_start", JSON.parseObject("{\"d\":\"2026-12-01\"}").getDate("d"));
        log.set("data_date_end", JSON.parseObject("{\"d\":\"2026-12-31\"}").getDate("d"));
        SaveServiceHelper.save(new DynamicObject[]{log});

        // After the sync the log's status is "1", its success count is 1, and the invoice is
        // stored with its one line.
        AwsSyncInvoiceService.awsBatchSyncInvoice(new Object[]{log.getPkValue()});
        DynamicObject done = BusinessDataServiceHelper.loadSingle(log.getPkValue(), "bdm_his_sync_log");
        assertEquals("1", done.getString("status"));
        assertEquals(1, done.getInt("success"));
        assertEquals(1, stored("00000021").getDynamicObjectCollection("items").size());
    }
}

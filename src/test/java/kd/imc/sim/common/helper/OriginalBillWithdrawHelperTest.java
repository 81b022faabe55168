/*
 * Checks OriginalBillWithdrawHelper.notice2BusSys, which withdraws the bill selected on a list. It
 * notifies the bill's source system, deletes the bill once the system accepts, and otherwise
 * reports the refusal or the failed delete on the view. A local HTTP server, registered as the
 * callback URL of business system CRM, records each request body and answers with the reply field.
 * A bill with system source KINGDEE_FI goes through a registered dispatch service instead, and a
 * registered delete operation lets the delete of one chosen bill fail.
 */
package kd.imc.sim.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.list.BillList;
import kd.bos.list.ListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class OriginalBillWithdrawHelperTest {

    private HttpServer server;
    /**
     * Request bodies, in arrival order.
     */
    private final List<String> received = new ArrayList<>();
    /**
     * Must be set before each notice call, because the handler reads it when the request arrives.
     */
    private String reply;

    @Before
    public void start() throws Exception {
        DataStore.clear();
        // Port 0 lets the system pick a free port, which is read back below for the callback URL.
        // A backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The handler records the body, then answers 200 with reply as the body and its exact
        // length. Closing the response stream ends the exchange.
        server.createContext("/withdraw", exchange -> {
            received.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Bills whose system source is CRM are notified at this callback URL.
        DynamicObject system = BusinessDataServiceHelper.newDynamicObject("bdm_business_system");
        system.set("number", "CRM");
        system.set("callback_url", "http://localhost:" + server.getAddress().getPort() + "/withdraw");
        SaveServiceHelper.save(new DynamicObject[]{system});
    }

    @After
    public void stop() {
        // Stopping with no delay frees the port before the next test starts its own server.
        server.stop(0);
    }

    /**
     * The bill is saved so it has a key for the selected row and for the checks that it was
     * deleted.
     */
    private static DynamicObject bill(String billNo) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("sim_original_bill");
        bill.set("billno", billNo);
        bill.set("confirmstate", "0");
        bill.set("billsource", "2");
        bill.set("systemsource", "CRM");
        bill.set("salertaxno", "91440300MA5F000001");
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill;
    }

    /**
     * The helper reads its selection through the billlistap control, and the view holds this one
     * selected row.
     */
    private static AbstractListPlugin listSelecting(DynamicObject bill) {
        AbstractListPlugin plugin = new AbstractListPlugin() { };
        ListView view = (ListView) plugin.getView();
        view.putControl("billlistap", new BillList());
        view.getSelectedRows().add(new ListSelectedRow(bill.getPkValue()));
        return plugin;
    }

    @Test
    public void withdrawnBillIsDeletedOnceItsSystemAccepts() {
        DynamicObject bill = bill("B-1");
        // Code 0000 is the reply treated as acceptance.
        reply = "{\"code\":\"0000\"}";
        AbstractListPlugin plugin = listSelecting(bill);
        OriginalBillWithdrawHelper.notice2BusSys(plugin);
        // The body's data field is itself a JSON string, hence the double parse. Its billNo array
        // carries the bill number.
        assertEquals("B-1", JSON.parseObject(JSON.parseObject(received.get(0)).getString("data")).getJSONArray("billNo").getString(0));
        assertNull(BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "sim_original_bill"));
        assertEquals("已提交回撤成功", ((ListView) plugin.getView()).getMessages().get(0));
    }

    @Test
    public void refusedWithdrawKeepsTheBill() {
        DynamicObject bill = bill("B-2");
        // Any other code keeps the bill, and the reply's message appears in the view message.
        reply = "{\"code\":\"1001\",\"message\":\"已收款\"}";
        AbstractListPlugin plugin = listSelecting(bill);
        OriginalBillWithdrawHelper.notice2BusSys(plugin);
        assertNotNull(BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "sim_original_bill"));
        assertTrue(((ListView) plugin.getView()).getMessages().get(0).contains("已收款"));
    }

    @Test
    public void aRefusalOfReceivablesOrAFailedDeleteIsReported() {
        DynamicObject arBill = bill("B-3");
        // With system source switched to KINGDEE_FI and saved again, the withdraw goes to fi/ar
        // IssueInvoiceService.issueInvoice. The answer registered below reports success false.
        arBill.set("systemsource", "KINGDEE_FI");
        SaveServiceHelper.save(new DynamicObject[]{arBill});
        DispatchServiceHelper.register("fi", "ar", "IssueInvoiceService", "issueInvoice", args -> "{\"success\":false,\"message\":\"已核销\"}");
        AbstractListPlugin plugin = listSelecting(arBill);
        OriginalBillWithdrawHelper.notice2BusSys(plugin);
        assertNotNull(BusinessDataServiceHelper.loadSingle(arBill.getPkValue(), "sim_original_bill"));
        // The message joins a fixed prefix, the upstream failure and the service's own message.
        assertEquals("开票申请单回撤异常：回退上游单据失败 已核销", ((ListView) plugin.getView()).getMessages().get(0));

        DynamicObject audited = bill("B-4");
        // The registered delete fails for the audited bill's key and deletes any other id directly
        // from the store. Ids are compared with equals on the key value.
        OperationServiceHelper.register("delete", "sim_original_bill", (entity, ids) -> {
            OperationResult result = new OperationResult();
            for (Object id : ids) {
                if (audited.getPkValue().equals(id)) {
                    result.setSuccess(false);
                    result.setMessage("单据已审核");
                } else {
                    DataStore.delete(entity, new Object[]{id});
                }
            }
            return result;
        });
        // CRM accepts, so the failure comes from the delete step and is reported under the same
        // wording as an upstream failure.
        reply = "{\"code\":\"0000\"}";
        plugin = listSelecting(audited);
        OriginalBillWithdrawHelper.notice2BusSys(plugin);
        assertEquals("开票申请单回撤异常：回退上游单据失败 单据已审核", ((ListView) plugin.getView()).getMessages().get(0));
    }
}

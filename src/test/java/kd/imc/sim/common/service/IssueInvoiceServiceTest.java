/*
 * Tests the issuing paths of IssueInvoiceService. These are an invoice issued on a device with its
 * bill written back, an all-electronic invoice on the tax platform that draws on the credit quota,
 * a purchase invoice, and a vehicle invoice that is issued and then reversed. The static invoice
 * and billOf builders are also used by other tests, such as WriteBackHelperTest and
 * InvoiceCheckServiceTest. The DataStore is cleared before each test.
 */
package kd.imc.sim.common.service;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.dto.ComponentResponse;
import kd.imc.bdm.common.helper.ThreadPoolsHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.lqpt.service.SxedService;
import kd.imc.bdm.lqpt.service.TaxpayerService;
import kd.imc.sim.common.dto.vehicle.VehicleInvoiceIssueResponseDTO;

public class IssueInvoiceServiceTest {

    @Before
    public void reset() {
        DataStore.clear();
    }

    /**
     * Saves device 499000000001 for the seller's tax number and returns an unsaved type 026
     * invoice on that device. Its header of 100 + 13 = 113 matches its single line, so it passes
     * checkParams as it is; callers change one field to test a case.
     */
    public static DynamicObject invoice(String orderNo) {
        DynamicObject device = BusinessDataServiceHelper.newDynamicObject("bdm_equipment");
        device.set("number", "499000000001");
        device.set("taxno", "91440300MA5F000001");
        device.set("equipmenttype", "0");
        SaveServiceHelper.save(new DynamicObject[]{device});
        DynamicObject invoice = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
        invoice.set("orderno", orderNo);
        invoice.set("jqbh", "499000000001");
        invoice.set("invoicetype", "026");
        invoice.set("issuetype", "0");
        invoice.set("specialtype", "00");
        invoice.set("salertaxno", "91440300MA5F000001");
        invoice.set("salername", "深圳甲公司");
        invoice.set("saleraddr", "深圳市南山区科技园 0755-86000000");
        invoice.set("salerbank", "招商银行深圳分行 755900000000001");
        invoice.set("buyername", "乙公司");
        invoice.set("buyeremail", "buyer@example.com");
        invoice.set("buyertaxno", "91440300MA5F000002");
        invoice.set("drawer", "张三");
        invoice.set("invoiceamount", new BigDecimal("100.00"));
        invoice.set("totaltax", new BigDecimal("13.00"));
        invoice.set("totalamount", new BigDecimal("113.00"));
        DynamicObject item = invoice.getDynamicObjectCollection("items").addNew();
        item.set("rowtype", "0");
        item.set("goodscode", "1090511030000000000");
        item.set("goodsname", "*计算机*笔记本");
        item.set("num", new BigDecimal("1"));
        item.set("unitprice", new BigDecimal("100"));
        item.set("amount", new BigDecimal("100.00"));
        item.set("taxrate", new BigDecimal("0.13"));
        item.set("tax", new BigDecimal("13.00"));
        item.set("taxamount", new BigDecimal("113.00"));
        return invoice;
    }

    /** The bill the invoice was pushed from, with the relation rows the push leaves behind. */
    public static DynamicObject billOf(DynamicObject invoice) {
        // The bill's surplus amount and tax start equal to the invoice's amount and tax, so
        // issuing the whole invoice should bring both to zero.
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("sim_original_bill");
        bill.set("billno", "BILL-" + invoice.getString("orderno"));
        bill.set("surplusamount", invoice.get("invoiceamount"));
        bill.set("surplustax", invoice.get("totaltax"));
        DynamicObject billItem = bill.getDynamicObjectCollection("sim_original_bill_item").addNew();
        billItem.set("amount", invoice.get("invoiceamount"));
        SaveServiceHelper.save(new DynamicObject[]{bill});
        // The invoice is saved with write-back status "0" here, so it and its line have primary
        // keys for the relation below.
        invoice.set("issuewritebackstatus", "0");
        SaveServiceHelper.save(new DynamicObject[]{invoice});
        // Links the bill line to the invoice line with the invoice's amount and tax and a quantity
        // of 1; the write-back follows this link.
        DynamicObject relation = BusinessDataServiceHelper.newDynamicObject("sim_bill_inv_relation");
        relation.set("sbillid", bill.getPkValue());
        relation.set("sdetailid", billItem.getPkValue());
        relation.set("tbillid", invoice.getPkValue());
        relation.set("tdetailid", invoice.getDynamicObjectCollection("items").get(0).getPkValue());
        relation.set("amount", invoice.get("invoiceamount"));
        relation.set("tax", invoice.get("totaltax"));
        relation.set("num", BigDecimal.ONE);
        SaveServiceHelper.save(new DynamicObject[]{relation});
        return bill;
    }

    /** The seller's enterprise on the tax platform (lqpt), its goods code and tax rate, and its credit quota. */
    private static void onTheTaxPlatform(boolean purchase, BigDecimal taxRate, BigDecimal quota) {
        // The enterprise's lqpt channel sends all-electronic issuing to the platform, and
        // ispurchase controls purchase invoices. The goods-code row matches the invoice line's
        // goodscode, and slzsl is the rate the platform knows.
        DynamicObject enterprise = BusinessDataServiceHelper.newDynamicObject("bdm_enterprise_baseinfo");
        enterprise.set("number", "91440300MA5F000001");
        enterprise.set("channel", "lqpt");
        enterprise.set("ispurchase", purchase);
        DynamicObject code = BusinessDataServiceHelper.newDynamicObject("bdm_lqpt_spbm");
        code.set("number", "1090511030000000000");
        code.set("simplename", "计算机");
        DynamicObject rate = BusinessDataServiceHelper.newDynamicObject("bdm_lqpt_sl");
        rate.set("slzsl", taxRate);
        SaveServiceHelper.save(new DynamicObject[]{enterprise, code, rate});
        TaxpayerService.register("91440300MA5F000001", false);
        // Grants the quota that each issue draws on.
        SxedService.grant("91440300MA5F000001", quota);
    }

    @Test
    public void issuesAnInvoiceOnItsDeviceAndWritesBackItsBill() throws Exception {
        DynamicObject invoice = invoice("ISSUE-1");
        DynamicObject bill = billOf(invoice);
        MsgResponse response = IssueInvoiceService.doIssueInvoice(invoice);
        // A device issue answers "0000", after which the test waits on the write-back pool as in
        // WriteBackHelperTest.
        assertEquals("0000", response.getErrorCode());
        ThreadPoolsHelper.issueEndWriteBackThreadPool.submit(() -> { }).get();

        // The issued number comes back inside the JSON of respData and must equal the number saved
        // on the invoice.
        String invoiceNo = JSON.parseObject(response.getRespData()).getString("invoiceno");
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(invoice.getPkValue(), "sim_vatinvoice");
        assertEquals(invoiceNo, saved.getString("invoiceno"));
        assertEquals("0", saved.getString("invoicestatus"));
        DynamicObject writtenBack = BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "sim_original_bill");
        // The write-back moved the 100 from surplus into mainissuedamount and copied the invoice
        // number onto the bill.
        assertEquals(0, new BigDecimal("100").compareTo(writtenBack.getBigDecimal("mainissuedamount")));
        assertEquals(0, BigDecimal.ZERO.compareTo(writtenBack.getBigDecimal("surplusamount")));
        assertEquals(invoiceNo, writtenBack.getString("invoiceno"));
    }

    @Test
    public void issuesAnAllElectronicInvoiceOnTheTaxPlatform() {
        // A quota of 150 at a 0.130 rate.
        onTheTaxPlatform(false, new BigDecimal("0.130"), new BigDecimal("150"));

        DynamicObject invoice = invoice("ALLE-1");
        invoice.set("invoicetype", "10");
        MsgResponse response = IssueInvoiceService.doIssueInvoice(invoice);
        // An all-electronic issue answers SUBMITED rather than "0000", and it fills in a
        // 20-character invoice number.
        assertEquals(ErrorType.SUBMITED.getCode(), response.getErrorCode());
        assertEquals(20, invoice.getString("invoiceno").length());
        // 150 - 100 = 50.00: the quota is reduced by the amount before tax, not by the total of
        // 113.
        assertEquals("50.00", new SxedService().querySxed("91440300MA5F000001").getAvailableVolume());

        DynamicObject overQuota = invoice("ALLE-2");
        overQuota.set("invoicetype", "10");
        // A second invoice of 100 exceeds the remaining 50, and the issue answers "6904".
        assertEquals("6904", IssueInvoiceService.doIssueInvoice(overQuota).getErrorCode());
    }

    @Test
    public void aPurchaseInvoiceOnTheTaxPlatformDrawsOnTheIssuersQuota() {
        // Purchase is enabled with a zero rate and a quota of 10000.
        onTheTaxPlatform(true, BigDecimal.ZERO, new BigDecimal("10000"));

        DynamicObject invoice = invoice("PURCHASE-1");
        invoice.set("invoicetype", "10");
        // Special type 02 with a buyer that has cardtype 201 and the given number in place of a
        // tax number. The header and line are reset to 3000 with no tax.
        invoice.set("specialtype", "02");
        invoice.set("buyername", "王五");
        invoice.set("buyertaxno", "110101199001011234");
        invoice.set("cardtype", "201");
        invoice.set("invoiceamount", new BigDecimal("3000.00"));
        invoice.set("totaltax", BigDecimal.ZERO);
        invoice.set("totalamount", new BigDecimal("3000.00"));
        DynamicObject item = invoice.getDynamicObjectCollection("items").get(0);
        item.set("unitprice", new BigDecimal("3000"));
        item.set("amount", new BigDecimal("3000.00"));
        item.set("taxrate", BigDecimal.ZERO);
        item.set("tax", BigDecimal.ZERO);
        item.set("taxamount", new BigDecimal("3000.00"));
        // zzstsgl carries the 免税 marker that goes with the zero rate.
        item.set("zzstsgl", "免税");
        assertEquals(ErrorType.SUBMITED.getCode(), IssueInvoiceService.doIssueInvoice(invoice).getErrorCode());
        // 10000 - 3000 = 7000.00 left on the issuer's quota.
        assertEquals("7000.00", new SxedService().querySxed("91440300MA5F000001").getAvailableVolume());
    }

    @Test
    public void issuesAndReversesAVehicleInvoiceOnItsDevice() {
        // Called only to save device 499000000001; the returned invoice is not used.
        invoice("VEHICLE-1");
        DynamicObject vehicle = BusinessDataServiceHelper.newDynamicObject("sim_vehicleinvoice");
        vehicle.set("jqbh", "499000000001");
        vehicle.set("issuetype", "0");
        vehicle.set("buyername", "乙公司");
        vehicle.set("goodscode", "1090305010000000000");
        vehicle.set("taxrate", new BigDecimal("0.13"));
        // A total with three decimals, to show how it is rounded for the device.
        vehicle.set("totalamount", new BigDecimal("113000.005"));
        ComponentResponse<VehicleInvoiceIssueResponseDTO> issued = IssueInvoiceService.doIssueVehicleInvoice(vehicle);
        // 113000.005 is sent as "113000.01", rounded to two decimals with the half going up.
        assertEquals("113000.01", issued.getResponse().getJshjje());
        // Copying a successful result sets issue source and status to "0" and takes the invoice
        // number from fphm.
        IssueInvoiceService.handleVehicleInvoice(issued, vehicle);
        assertEquals("0", vehicle.getString("issuesource"));
        assertEquals("0", vehicle.getString("issuestatus"));
        assertEquals(issued.getResponse().getFphm(), vehicle.getString("invoiceno"));

        // The reversal answers errcode "0", and its sjd JSON uses the invoice code followed by the
        // number as serialnum.
        JSONObject red = IssueInvoiceService.doRedVehicleInvoice(vehicle);
        assertEquals("0", red.getString("errcode"));
        assertEquals(vehicle.getString("invoicecode") + vehicle.getString("invoiceno"),
                JSON.parseObject(red.getString("sjd")).getString("serialnum"));

        // A failure response with code 2001 sets issue status "1" and stores the response message
        // in result.
        IssueInvoiceService.handleVehicleInvoice(new ComponentResponse<>("2001", "价税合计不能为空", 0, null, null), vehicle);
        assertEquals("1", vehicle.getString("issuestatus"));
        assertEquals("价税合计不能为空", vehicle.getString("result"));
    }
}

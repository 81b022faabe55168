/*
 * Example: seeds the in-memory store with a seller, its tax device, a bill with two lines and the
 * invoice pushed from it (with the bill-to-invoice relation rows a push leaves), issues the
 * invoice through IssueInvoiceService.doIssueInvoice, and prints the result and the bill as
 * written back.
 */
package kd.imc.sim.common.example;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.helper.ThreadPoolsHelper;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.sim.common.service.IssueInvoiceService;

/**
 * Runs a single issue end to end against saved records: it saves seller and device, then bill and
 * invoice with two matching lines, then one relation row per line pairing them by index. After
 * doIssueInvoice it waits on the write-back pool, reloads invoice and bill, prints the invoice's
 * code, number and statuses and the bill's written-back issued and surplus figures, then exits.
 */
public class IssueInvoiceExample {

    private static final String SELLER_TAX_NO = "91440300MA5F000001";
    /**
     * The device number is set on the device and as the invoice's jqbh, and the seller tax number
     * on seller, device and invoice, so the three records refer to one another through these
     * strings.
     */
    private static final String DEVICE = "499000000001";

    public static void main(String[] args) throws Exception {
        DynamicObject seller = BusinessDataServiceHelper.newDynamicObject("bdm_enterprise_baseinfo");
        seller.set("number", SELLER_TAX_NO);
        seller.set("name", "深圳甲科技有限公司");
        DynamicObject device = BusinessDataServiceHelper.newDynamicObject("bdm_equipment");
        device.set("number", DEVICE);
        device.set("taxno", SELLER_TAX_NO);
        device.set("equipmenttype", "0");
        SaveServiceHelper.save(new DynamicObject[]{seller, device});

        // Each row holds goods name, quantity, unit price, amount and tax; amount is quantity
        // times price (2 × 3000 = 6000.00) and tax is amount times 0.13 (6000.00 × 0.13 = 780.00,
        // 1000.00 × 0.13 = 130.00).
        String[][] lines = {{"*计算机*笔记本电脑", "2", "3000", "6000.00", "780.00"}, {"*计算机*显示器", "1", "1000", "1000.00", "130.00"}};
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("sim_original_bill");
        bill.set("billno", "BILL-0001");
        // The bill's surplus starts at the full sums of its lines, 6000.00 + 1000.00 = 7000.00 and
        // 780.00 + 130.00 = 910.00, so the printed surplus after write-back can be compared with
        // it.
        bill.set("surplusamount", new BigDecimal("7000.00"));
        bill.set("surplustax", new BigDecimal("910.00"));
        DynamicObject invoice = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
        invoice.set("orderno", "ORDER-0001");
        invoice.set("jqbh", DEVICE);
        invoice.set("invoicetype", "026");
        invoice.set("issuetype", "0");
        invoice.set("specialtype", "00");
        invoice.set("salertaxno", SELLER_TAX_NO);
        invoice.set("salername", seller.getString("name"));
        invoice.set("saleraddr", "深圳市南山区科技园 0755-86000000");
        invoice.set("salerbank", "招商银行深圳分行 755900000000001");
        invoice.set("buyername", "乙贸易有限公司");
        invoice.set("buyertaxno", "91440300MA5F000002");
        invoice.set("buyeremail", "finance@example.com");
        invoice.set("drawer", "张三");
        invoice.set("invoiceamount", new BigDecimal("7000.00"));
        invoice.set("totaltax", new BigDecimal("910.00"));
        // 7000.00 + 910.00 = 7910.00; these totals match the line sums.
        invoice.set("totalamount", new BigDecimal("7910.00"));
        invoice.set("issuewritebackstatus", "0");
        for (String[] line : lines) {
            // Bill lines and invoice lines are added in the same order, which the relation loop
            // relies on: index i pairs the i-th bill line with the i-th invoice line.
            DynamicObject billItem = bill.getDynamicObjectCollection("sim_original_bill_item").addNew();
            billItem.set("goodsname", line[0]);
            billItem.set("amount", new BigDecimal(line[3]));
            DynamicObject item = invoice.getDynamicObjectCollection("items").addNew();
            item.set("rowtype", "0");
            item.set("goodscode", "1090511030000000000");
            item.set("goodsname", line[0]);
            item.set("num", new BigDecimal(line[1]));
            item.set("unitprice", new BigDecimal(line[2]));
            item.set("amount", new BigDecimal(line[3]));
            item.set("taxrate", new BigDecimal("0.13"));
            item.set("tax", new BigDecimal(line[4]));
            // Tax-inclusive line amount, for instance 6000.00 + 780.00 = 6780.00.
            item.set("taxamount", new BigDecimal(line[3]).add(new BigDecimal(line[4])));
        }
        // Saved before the relation rows are built, since those read the primary keys of the bill,
        // the invoice and their lines.
        SaveServiceHelper.save(new DynamicObject[]{bill, invoice});
        for (int i = 0; i < lines.length; i++) {
            DynamicObject relation = BusinessDataServiceHelper.newDynamicObject("sim_bill_inv_relation");
            relation.set("sbillid", bill.getPkValue());
            relation.set("sdetailid", bill.getDynamicObjectCollection("sim_original_bill_item").get(i).getPkValue());
            relation.set("tbillid", invoice.getPkValue());
            relation.set("tdetailid", invoice.getDynamicObjectCollection("items").get(i).getPkValue());
            // Each relation carries the full amount, tax and quantity of its line, as if the whole
            // line had been pushed to the invoice.
            relation.set("amount", new BigDecimal(lines[i][3]));
            relation.set("tax", new BigDecimal(lines[i][4]));
            relation.set("num", new BigDecimal(lines[i][1]));
            SaveServiceHelper.save(new DynamicObject[]{relation});
        }

        MsgResponse response = IssueInvoiceService.doIssueInvoice(invoice);
        // Submits an empty task to the write-back pool and blocks on get() until it has run,
        // before the records are read back.
        ThreadPoolsHelper.issueEndWriteBackThreadPool.submit(() -> { }).get();
        System.out.println("issue result: " + response.getErrorCode() + " " + response.getErrorMsg());
        System.out.println("issued data:  " + response.getRespData());
        // Reloaded from the store rather than read from the in-memory invoice, so the printed
        // values are those saved by the issue.
        DynamicObject issued = BusinessDataServiceHelper.loadSingle(invoice.getPkValue(), "sim_vatinvoice");
        System.out.printf("invoice:      code %s, number %s, status %s, issue status %s%n", issued.getString("invoicecode"),
                issued.getString("invoiceno"), issued.getString("invoicestatus"), issued.getString("issuestatus"));
        DynamicObject writtenBack = BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "sim_original_bill");
        System.out.printf("bill %s:  invoice %s/%s, issued amount %s, issued tax %s, surplus amount %s%n",
                writtenBack.getString("billno"), writtenBack.getString("invoicecode"), writtenBack.getString("invoiceno"),
                writtenBack.getBigDecimal("mainissuedamount"), writtenBack.getBigDecimal("mainissuedtax"), writtenBack.getBigDecimal("surplusamount"));
        for (DynamicObject line : writtenBack.getDynamicObjectCollection("sim_original_bill_item")) {
            System.out.printf("  line %s: issued amount %s, issued tax %s%n", line.getString("goodsname"),
                    line.getBigDecimal("issuedamount"), line.getBigDecimal("issuedtax"));
        }
        // shutdown stops the pool from taking new tasks but does not wait for queued ones;
        // System.exit(0) then ends the process whatever threads are still alive.
        ThreadPoolsHelper.issueEndWriteBackThreadPool.shutdown();
        System.exit(0);
    }
}

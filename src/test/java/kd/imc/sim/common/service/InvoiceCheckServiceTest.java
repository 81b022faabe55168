/*
 * Tests that InvoiceCheckService.checkParams returns the first fault it finds in an invoice as a
 * message, and an empty string when there is none. Each case takes a valid invoice from
 * IssueInvoiceServiceTest.invoice and breaks one field. The last case also shows that issuing an
 * invoice that fails the check returns code 9999.
 */
package kd.imc.sim.common.service;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

public class InvoiceCheckServiceTest {

    @Before
    public void reset() {
        DataStore.clear();
    }

    @Test
    public void checkParamsNamesTheFirstFaultOfAnInvoice() {
        // The unchanged invoice passes, giving "".
        assertEquals("", InvoiceCheckService.checkParams(IssueInvoiceServiceTest.invoice("CHK-1"), true, false));

        DynamicObject noDevice = IssueInvoiceServiceTest.invoice("CHK-2");
        noDevice.set("jqbh", "");
        assertEquals("设备编号不能为空，请选择设备", InvoiceCheckService.checkParams(noDevice, true, false));

        DynamicObject noDrawer = IssueInvoiceServiceTest.invoice("CHK-3");
        noDrawer.set("drawer", "");
        assertEquals("开票人不能为空", InvoiceCheckService.checkParams(noDrawer, true, false));

        DynamicObject badEmail = IssueInvoiceServiceTest.invoice("CHK-4");
        // An address without "@" is rejected as a bad buyer email.
        badEmail.set("buyeremail", "buyer.example.com");
        assertEquals("购买方邮箱格式不正确", InvoiceCheckService.checkParams(badEmail, true, false));

        DynamicObject wrongTax = IssueInvoiceServiceTest.invoice("CHK-5");
        // The header stays consistent with itself (100 + 12 = 112), but the line still carries 13
        // tax, so the sum of line tax no longer matches.
        wrongTax.set("totaltax", new BigDecimal("12.00"));
        wrongTax.set("totalamount", new BigDecimal("112.00"));
        assertEquals("明细税额累计与发票税额不一致", InvoiceCheckService.checkParams(wrongTax, true, false));

        DynamicObject vehicle = IssueInvoiceServiceTest.invoice("CHK-7");
        // Type 028 with special type 18 and the unit 辆 is checked as a vehicle invoice. A null
        // unit price is then reported with the 1-based row number, "第1行".
        vehicle.set("invoicetype", "028");
        vehicle.set("specialtype", "18");
        vehicle.set("buyeraddr", "深圳市福田区 0755-83000000");
        vehicle.set("buyerbank", "工商银行深圳分行 4000000000001");
        vehicle.getDynamicObjectCollection("items").get(0).set("unit", "辆");
        vehicle.getDynamicObjectCollection("items").get(0).set("unitprice", null);
        assertEquals("当前是机动车增值税发票，第1行明细单价不能为空", InvoiceCheckService.checkParams(vehicle, true, false));

        DynamicObject noItems = IssueInvoiceServiceTest.invoice("CHK-6");
        noItems.getDynamicObjectCollection("items").clear();
        // Clearing the lines gives "发票明细不存在", and issuing the same invoice answers "9999".
        assertEquals("发票明细不存在", InvoiceCheckService.checkParams(noItems, true, false));
        assertEquals("9999", IssueInvoiceService.doIssueInvoice(noItems).getErrorCode());
    }
}

/*
 * Checks the per-line keyword check that BillSpecialGoodsRemarkCheckHelper applies to invoice
 * remarks, and how its bill, invoice and red-info variants word their failures for each caller
 * name. A pass returns null. A failure returns an object whose failmsg is compared in full.
 */
package kd.imc.sim.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BillSpecialGoodsRemarkCheckHelperTest {

    @Test
    public void specialGoodsNeedTheirRemarkKeywords() {
        // This goods code passes with an empty remark. 3050100000000000000 passes only when the
        // remark has both project keywords.
        assertNull(BillSpecialGoodsRemarkCheckHelper.checkSpecialGoodCodeRemark(1, "1090511030000000000", ""));
        assertNull(BillSpecialGoodsRemarkCheckHelper.checkSpecialGoodCodeRemark(1, "3050100000000000000", "项目名称：甲楼 项目发生地：深圳"));
        assertEquals("第2行明细为建筑服务，发票备注缺少项目地址",
                BillSpecialGoodsRemarkCheckHelper.checkSpecialGoodCodeRemark(2, "3050100000000000000", "项目名称：甲楼").getFailmsg());
        // Several missing items are joined with 、 in a single message.
        assertEquals("第3行明细为代收车船税，发票备注缺少保单号、合计",
                BillSpecialGoodsRemarkCheckHelper.checkSpecialGoodCodeRemark(3, "6050000000000000000", "车船税 滞纳金 税款所属期").getFailmsg());
        // A null remark is reported as a missing keyword instead of throwing.
        assertEquals("第4行明细为预付卡，发票备注缺少收到预付卡结算款",
                BillSpecialGoodsRemarkCheckHelper.checkSpecialGoodCodeRemark(4, "6010000000000000000", null).getFailmsg());
    }

    @Test
    public void eachDocumentNamesItselfInTheFailure() {
        // Caller billlist gets a hint appended about where to complete the remark.
        assertEquals("单据【B-1】中缺少特殊类别明细需要的发票备注，您可以在开票详情页或者开票工作台补充",
                BillSpecialGoodsRemarkCheckHelper.checkBillSpecialGoodCodeRemark("B-1", 1, "3010000000000000000", "起运地：深圳", "billlist").getFailmsg());
        DynamicObject invoice = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
        invoice.set("invoicecode", "044031900111");
        invoice.set("invoiceno", "00000001");
        // Caller redlist names the invoice code and number, while batchlist gets a generic message
        // for the same failure.
        assertEquals("所选发票发票代码【044031900111】,发票号码【00000001】中缺少特殊类别明细需要的发票备注",
                BillSpecialGoodsRemarkCheckHelper.checkInvoiceSpecialGoodCodeRemark(invoice, "5010000000000000000", 1, "redlist").getFailmsg());
        assertEquals("发票中缺少特殊类别明细需要的发票备注",
                BillSpecialGoodsRemarkCheckHelper.checkInvoiceSpecialGoodCodeRemark(invoice, "5010000000000000000", 1, "batchlist").getFailmsg());
        DynamicObject redInfo = BusinessDataServiceHelper.newDynamicObject("sim_red_info");
        redInfo.set("infoserialno", "RI-1");
        redInfo.set("applyreason", "不动产地址：深圳");
        // The red-info variant passes when applyreason holds the 不动产地址 keyword, since no other
        // remark is set on the object.
        assertNull(BillSpecialGoodsRemarkCheckHelper.checkRedInfoListSpecialGoodCodeRemark(redInfo, "5010000000000000000", 1, "redlist"));
    }
}

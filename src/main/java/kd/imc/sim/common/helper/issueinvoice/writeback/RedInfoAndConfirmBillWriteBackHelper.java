/*
 * Writes a red invoice back onto the original bills behind its red information table or red
 * confirm bill, all inside one required transaction. The invoice type decides the source:
 * all-electronic and electronic-paper invoices look up a red confirm bill, and others look up a
 * red information table. Confirm bills with source "10" are handed to MatchBillWriteBackHelper.
 * The bill-invoice relation rows for the red document then choose the path. With no pushtype "-1"
 * row, the generic IssuedInvoiceWriteBackHelper.writeBack handles it. Otherwise all-electronic
 * invoices mark every related original bill fully issued, and the rest spread the red totals over
 * bill items in ascending amount order. Each path that changes original bills takes the
 * original-bill writeback lock and ends with updateBillState.
 */
package kd.imc.sim.common.helper.issueinvoice.writeback;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.HashMap;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.helper.AllEleAuthHelper;
import kd.imc.bdm.common.helper.ImcBaseDataHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.sim.common.helper.ReOpenInvoiceHelper;

/**
 * @Description 红字信息表/红字确认单 开票回写处理
 */
public class RedInfoAndConfirmBillWriteBackHelper extends AbstractIssueInvoiceWriteBackHelper {
    private static final Log LOG = LogFactory.getLog(RedInfoAndConfirmBillWriteBackHelper.class);

    /**
     * Any exception marks the transaction for rollback, is logged and is rethrown, so callers see
     * the failure. Each early return that finds nothing to write logs the invoice
     * code and number.
     */
    static void writeBack2OriginBillByRedSpecial(DynamicObject invoice) {
        TXHandle tx = TX.required();
        try {
            if (StringUtils.isBlank(invoice.get("infocode"))) {
                if (LOG.isInfoEnabled()) {
                    LOG.info(String.format("发票代码：[%s],发票号码：[%s]未找到红字信息表，无法反写",
                            invoice.getString("invoicecode"), invoice.getString("invoiceno")));
                }
                return;
            }

            boolean isAllEle = InvoiceUtils.isAllEInvoice(invoice.getString("invoicetype"));
            // Electronic-paper invoices follow the same confirm-bill path as all-electronic ones.
            isAllEle = isAllEle || AllEleAuthHelper.isElePaper(invoice.getString("iselepaper"));

            // 获取对应红字信息表或红字确认单
            DynamicObject red;
            if (isAllEle) {
                red = getRedConfirmBillByInfoCode(invoice);
                // Returns straight after delegating, so for source "10" the relation lookup below
                // never runs.
                if (red != null && "10".equals(red.getString("source"))) {
                    // 按匹配单关系回写
                    MatchBillWriteBackHelper.issueWriteback(invoice, red);
                    return;
                }
            } else {
                red = getRedInfoByInfoCodeAndWriteBackRedInfo(invoice);
            }

            if (red == null) {
                if (LOG.isInfoEnabled()) {
                    LOG.info(String.format("发票代码：[%s],发票号码：[%s]未找到红字信息表或红字确认单，无法反写",
                            invoice.getString("invoicecode"), invoice.getString("invoiceno")));
                }
                return;
            }

            // 找到红字信息表对应的已使用原始蓝票，获取对应的原始票据，对其进行反写
            DynamicObject[] relations = BusinessDataServiceHelper.load("sim_bill_inv_relation",
                    PropertieUtil.getAllPropertiesSplitByComma("sim_bill_inv_relation"),
                    new QFilter("tbillid", "=", red.getPkValue()).and("isdelete", "!=", "Y").toArray());
            // When the relation table has no live rows, falls back to relations derived from the
            // red document itself.
            if (relations.length == 0) {
                // 未找到时通过红字单据获取关系数据
                relations = getRedInfoRelation(red);
            }
            if (relations.length == 0) {
                if (LOG.isInfoEnabled()) {
                    LOG.info(String.format("发票代码：[%s],发票号码：[%s]未找到关系表数据，无法进行反写",
                            invoice.getString("invoicecode"), invoice.getString("invoiceno")));
                }
                return;
            }

            if (!isAllEle && StringUtils.isBlank(invoice.getString("infocode"))) {
                invoice.set("infocode", red.getString("infocode"));
            }
            // A single relation with pushtype "-1" is enough to switch from the generic writeback
            // to the original-bill writebacks below.
            if (Stream.of(relations).noneMatch(relation -> "-1".equals(relation.getString("pushtype")))) {
                IssuedInvoiceWriteBackHelper.writeBack(red, invoice, false);
                return;
            }
            if (isAllEle) {
                // Only the source bill ids are passed on; on this path the red confirm bill's
                // amounts are not used.
                writeback2OriginBillByAllEle(Stream.of(relations).map(relation -> relation.getLong("sbillid")).toArray(), invoice);
            } else {
                writeBackRelate(red, invoice, relations);
            }
        } catch (Exception e) {
            tx.markRollback();
            LOG.error("开票回写失败", e);
            throw e;
        } finally {
            tx.close();
        }
    }

    /**
     * 按全电唯一标识或红字编号查询红字确认单
     */
    private static DynamicObject getRedConfirmBillByInfoCode(DynamicObject invoice) {
        // The govuuid identifies the confirm bill when present; the red number in infocode is used
        // only when govuuid is blank. Only the listed fields are loaded.
        QFilter baseDataFilter = ImcBaseDataHelper.getRedConfirmFilter(invoice.get("orgid"));
        if (StringUtils.isNotBlank(invoice.getString("govuuid"))) {
            baseDataFilter.and("govuuid", "=", invoice.getString("govuuid"));
        } else {
            baseDataFilter.and("number", "=", invoice.getString("infocode"));
        }
        return BusinessDataServiceHelper.loadSingle(
                "sim_red_confirm_bill",
                String.join(",", "invoiceno", "issuestatus", "originalinvoicecode",
                        "originalinvoiceno", "invoiceamount", "totaltax", "invoicecode",
                        "invoiceno", "systemsource", "source", "amount", "tax", "num"),
                baseDataFilter.toArray());
    }

    /**
     * Matches by organisation id and infocode, and loads every property of the red information
     * table.
     */
    private static DynamicObject getRedInfoByInfoCodeAndWriteBackRedInfo(DynamicObject invoice) {
        QFilter qFilter = new QFilter("org", "=", DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")))
                .and("infocode", "=", invoice.get("infocode"));
        return BusinessDataServiceHelper
                .loadSingle("sim_red_info", PropertieUtil.getAllPropertiesSplitByComma("sim_red_info"),
                        qFilter.toArray());
    }

    /**
     * Unlike writeBackRelate, ignores amounts and marks each loaded bill fully issued. The lock is
     * released in finally even if loading or updating fails.
     */
    static void writeback2OriginBillByAllEle(Object[] billIds, DynamicObject invoice) {
        DLock lock = lockOriginalBillWriteBack(invoice);
        try {
            DynamicObject[] bills = BusinessDataServiceHelper.load("sim_original_bill", writeback_fields,
                    new QFilter("id", "in", billIds).toArray());
            for (DynamicObject bill : bills) {
                setOriginalBillAllIssue(bill);
            }
            IssuedInvoiceWriteBackHelper.updateBillState(bills, invoice, false, false);
        } finally {
            lock.unlock();
        }
    }

    /**
     * 设置原始票据已开为总开
     */
    private static void setOriginalBillAllIssue(DynamicObject bill) {
        // The header's issued figures become the bill totals and its surplus becomes zero, so
        // nothing remains to issue.
        bill.set("mainissuedamount", bill.getBigDecimal("invoiceamount"));
        bill.set("mainissuedtax", bill.getBigDecimal("totaltax"));
        bill.set("surplusamount", BigDecimal.ZERO);
        bill.set("surplustax", BigDecimal.ZERO);
        DynamicObjectCollection items = bill.getDynamicObjectCollection("sim_original_bill_item");
        // 红字信息表数据直接写回原始票据，不用考虑明细，直接反写所有匹配票据明细已开金额
        for (DynamicObject item : items) {
            // Each item's issued total is copied from its own taxamount rather than computed as
            // issued amount plus tax.
            item.set("issuedamount", item.getBigDecimal("amount"));
            item.set("issuedtax", item.getBigDecimal("tax"));
            item.set("issuedtotaltaxamount", item.getBigDecimal("taxamount"));
            item.set("issuednum", item.getBigDecimal("num"));
        }
    }

    /**
     * The red information table carries only the header totals invoiceamount and totaltax. These
     * are consumed across all related bills, in load order, item by item.
     */
    private static void writeBackRelate(DynamicObject redInfo, DynamicObject invoice, DynamicObject[] relations) {
        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("发票代码：[%s],发票号码：[%s]红字信息表关联下推开始进行反写",
                    invoice.getString("invoicecode"), invoice.getString("invoiceno")));
        }
        Object[] sBillIds = Stream.of(relations).map(relation -> relation.getLong("sbillid")).toArray();
        DLock lock = lockOriginalBillWriteBack(invoice);
        try {
            DynamicObject[] bills = BusinessDataServiceHelper.load("sim_original_bill", writeback_fields,
                    new QFilter("id", "in", sBillIds).toArray());
            BigDecimal invoiceAmount = redInfo.getBigDecimal("invoiceamount");
            BigDecimal totalTax = redInfo.getBigDecimal("totaltax");
            // 由于红字信息表没有明细，通过原始票据的明细金额按照从小到大的顺序依次将已开金额相加，不超出总金额即可
            HashMap<String, DynamicObject> invalidBillMap = new HashMap<>();
            for (DynamicObject bill : bills) {
                DynamicObjectCollection billItems = bill.getDynamicObjectCollection("sim_original_bill_item");
                // Sorts the bill's item collection in place, so items with the smallest amounts
                // are consumed first.
                billItems.sort(Comparator.comparing(item -> item.getBigDecimal("amount")));
                // 查找被作废票据
                ReOpenInvoiceHelper.issueReOpenInvoice(bill, invoice, invalidBillMap);
                for (DynamicObject billItem : billItems) {
                    // Once the red amount is used up, the remaining items of this bill are left
                    // untouched, and the check after this loop then stops the bill loop.
                    if (invoiceAmount.compareTo(BigDecimal.ZERO) == 0) {
                        // 退出当前票据的明细循环
                        break;
                    }
                    BigDecimal issuedamount = billItem.getBigDecimal("issuedamount");
                    BigDecimal issuedtax = billItem.getBigDecimal("issuedtax");
                    BigDecimal remainIssuedAmount = billItem.getBigDecimal("amount").subtract(issuedamount);
                    BigDecimal remainIssuedTax = billItem.getBigDecimal("tax").subtract(issuedtax);
                    // Fully issued items are skipped; items with a remainder of either sign are
                    // written.
                    if (remainIssuedAmount.compareTo(BigDecimal.ZERO) == 0) {
                        continue;
                    }
                    BigDecimal amount;
                    BigDecimal tax;
                    // Example: with a red amount of -100, a first item with remainder -60 takes
                    // -60 and leaves -40. The next item, also with remainder -60, takes the
                    // remaining -40 together with all remaining tax, and the red amount becomes
                    // zero.
                    if (invoiceAmount.abs().compareTo(remainIssuedAmount.abs()) >= 0) {
                        amount = remainIssuedAmount;
                        tax = remainIssuedTax;
                        invoiceAmount = invoiceAmount.subtract(remainIssuedAmount);
                        totalTax = totalTax.subtract(remainIssuedTax);
                    } else {
                        amount = invoiceAmount;
                        tax = totalTax;
                        invoiceAmount = BigDecimal.ZERO;
                    }
                    billItem.set("issuedamount", issuedamount.add(amount));
                    billItem.set("issuedtax", issuedtax.add(tax));
                    billItem.set("issuedtotaltaxamount",
                            billItem.getBigDecimal("issuedamount").add(billItem.getBigDecimal("issuedtax")));
                    // Adds the same amount and tax to the bill header figures for each item
                    // written.
                    writeBillIssued(bill, amount, tax);
                }
                if (invoiceAmount.compareTo(BigDecimal.ZERO) == 0) {
                    break;
                }
            }
            // Called on every loaded bill, including those never reached because the red amount
            // ran out.
            updateBillState(bills, invoice, false, false);
        } finally {
            lock.unlock();
        }
    }
}

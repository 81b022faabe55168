/*
 * Writes the results of issuing, voiding and red-flushing invoices back onto the originating
 * request bills (sim_original_bill) and their item lines. The public entry takes a distributed
 * lock keyed on invoice code and number and opens a transaction. It then sends negative special
 * invoices to the red-info helper and all others to writeBack. writeBack finds the bill–invoice
 * relation rows, falling back to the blue invoice's rows for a full red flush, and locks the
 * bills. It then either overwrites whole bills for manually edited splits or applies each
 * relation's amount, tax and quantity to its matching item. A retry entry reloads invoices from
 * callback records and updates their retry counters.
 */
package kd.imc.sim.common.helper.issueinvoice.writeback;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.constant.OpenApiCallbackInterfaceCodeEnum;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.sim.common.helper.ItemMerge2OneHelper;
import kd.imc.sim.common.helper.ReOpenInvoiceHelper;
import kd.imc.sim.common.utils.MathUtils;

/**
 * Holds only static helpers; relation lookup, bill locking, status updates and the writeback field
 * list are inherited from the parent class.
 */
public class IssuedInvoiceWriteBackHelper extends AbstractIssueInvoiceWriteBackHelper {
    private static final Log LOG = LogFactory.getLog(IssuedInvoiceWriteBackHelper.class);

    public static void writeBackIssueAmount2OriginBill(DynamicObject invoice) {
        // The key joins code, underscore, number and the suffix issue, so code 044001 with number
        // 123 locks on 044001_123issue.
        String lockKey = invoice.getString("invoicecode") + "_" + invoice.getString("invoiceno") + "issue";
        DLock lock = DLock.create(lockKey);
        try {
            // If the lock for this invoice is already held elsewhere, the call returns without
            // writing and without an error, so one invoice is written back by at most one caller
            // at a time.
            if (!lock.tryLock(1)) {
                if (LOG.isInfoEnabled()) {
                    LOG.info(String.format("%s未获取到锁，当前正在开票回写回写", lockKey));
                }
                return;
            }
            // Invoices excluded by the inherited checkNoWriteBack are skipped while the lock is
            // still held; the outer finally releases it either way.
            if (checkNoWriteBack(invoice)) return;
            // 防止回写一半失败，全部回滚
            TXHandle tx = TX.required();
            try {
                // Negative special invoices are written back through their red-info record instead
                // of their own relation rows. Every other invoice is passed as both the relation
                // source and the status target, with isValid false meaning an issue.
                if (isNegativeSpecialInvoice(invoice)) {
                    // 负数专票按红字信息回写
                    RedInfoAndConfirmBillWriteBackHelper.writeBack2OriginBillByRedSpecial(invoice);
                } else {
                    writeBack(invoice, invoice, false);
                }
            } catch (Exception e) {
                // The changes made inside the transaction are rolled back and the exception is
                // rethrown, so the caller sees the failure.
                tx.markRollback();
                LOG.error("开票回写失败", e);
                throw e;
            } finally {
                tx.close();
            }
        } finally {
            if (lock != null) {
                lock.close();
            }
        }
    }

    /**
     * 开票回写
     *
     * @param invoiceOrRedInfo 发票或红字信息表
     * @param invoice          发票
     */
    static void writeBack(DynamicObject invoiceOrRedInfo, DynamicObject invoice, boolean isValid) {
        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("发票代码：[%s],发票号码：[%s]根据关系表开始进行反写", invoice.getString("invoicecode"), invoice.getString("invoiceno")));
        }
        // isValid true means a void and false an issue. Only issues of invoices whose
        // contraststatus is 10 go to the match-bill helper, which skips the relation-based path
        // entirely.
        if (!isValid && "10".equals(invoice.getString("contraststatus"))) {
            // 若是先后匹配的，则走原来的先后匹配发票状态更新
            MatchBillWriteBackHelper.issueWriteback(invoice, invoice);
            return;
        }
        boolean redPush = false;
        // Relations are looked up by the target id of invoiceOrRedInfo, which may be a red-info
        // record or the invoice itself.
        DynamicObject[] billInvRelations = getRelationsByTBillId(invoiceOrRedInfo.getPkValue());
        // 如果关系表没有关联关系，那么可能是红冲操作，获取蓝票用蓝票发票查询关系表
        if (billInvRelations.length == 0 && invoiceOrRedInfo.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) < 0) {
            // 获取蓝票
            DynamicObject blueInvoice = getBlueInvoiceByRed(invoiceOrRedInfo);
            if (blueInvoice == null) {
                if (LOG.isInfoEnabled()) {
                    LOG.info(String.format("发票代码：[%s],发票号码：[%s]未找到对应蓝票信息，红冲操作不回写开票申请单", invoiceOrRedInfo.getString("invoicecode"), invoiceOrRedInfo.getString("invoiceno")));
                }
                updateIssueWriteBackStatus(invoice, "-1", "未找到对应蓝票信息，红冲操作不回写开票申请单");
                return;
            }
            // 获取蓝票关联的关系表
            billInvRelations = getRelationsByTBillId(blueInvoice.getPkValue());
            // Only a full red flush continues. A red of -100 against a blue of 100 proceeds with
            // redPush true, while -40 against 100 is partial, gets status -1 and stops here.
            if (invoiceOrRedInfo.getBigDecimal("invoiceamount").abs()
                    .compareTo(blueInvoice.getBigDecimal("invoiceamount")) < 0) {
                if (LOG.isInfoEnabled()) {
                    LOG.info(String.format("发票代码：[%s],发票号码：[%s]部分红冲，不回写开票申请单", invoiceOrRedInfo.getString("invoicecode"), invoiceOrRedInfo.getString("invoiceno")));
                }
                updateIssueWriteBackStatus(invoice, "-1", "部分红冲，红冲操作不回写开票申请单");
                return;
            }
            // 全额红冲
            redPush = true;
        }
        // For a void, an invalid bill linked to the invoice takes precedence over the relation
        // rows. It gets validstate and confirmstate 2, is saved and handed to the reopen helper,
        // and the method returns before the empty-relation check.
        if (isValid) {
            DynamicObject invalidBill = getInvalidBill(invoice);
            if (invalidBill != null) {
                // 重开发票作废
                writeInvoiceCodeAndNo2OriginalBill(invoice, true, redPush);
                invalidBill.set("validstate", "2");
                invalidBill.set("confirmstate", "2");
                ImcSaveServiceHelper.update(invalidBill);
                // 重开发票作废，作废原发票反流
                HashMap<String, DynamicObject> invalidBillMap = new HashMap<>();
                ReOpenInvoiceHelper.issueReOpenInvoice(invalidBill, invoice, invalidBillMap);
                return;
            }
        }
        // Status -1 records why nothing was written back; this also covers a full red whose blue
        // invoice has no relations.
        if (billInvRelations.length == 0) {
            if (LOG.isInfoEnabled()) {
                LOG.info(String.format("发票代码：[%s],发票号码：[%s]未找到关系表关联关系，不回写开票申请单", invoiceOrRedInfo.getString("invoicecode"), invoiceOrRedInfo.getString("invoiceno")));
            }
            updateIssueWriteBackStatus(invoice, "-1", "未找到关系表关联关系，不回写开票申请单");
            return;
        }

        // Each relation names its source bill through sbillid, and these ids drive one bulk load.
        Object[] billIds = Stream.of(billInvRelations)
                .map(billInvRelation -> billInvRelation.get("sbillid")).toArray();

        // 锁定单据
        DLock lock = lockOriginalBillWriteBack(invoice);
        try {
            //查询出所有的单据
            Map<Long, DynamicObject> billMap = getBillMapByBillIds(billIds);
            HashMap<String, DynamicObject> invalidBillMap = new HashMap<>();
            // A relation with sdetailid 0 has no item-level link. If even one such row exists,
            // every loaded bill is overwritten in full instead of being adjusted item by item.
            if (Stream.of(billInvRelations).anyMatch(r -> r.getLong("sdetailid") == 0)) {
                if (LOG.isInfoEnabled()) {
                    LOG.info(String.format("发票代码：[%s],发票号码：[%s]通过手工处理编辑后的数据进行回写", invoice.getString("invoicecode"), invoice.getString("invoiceno")));
                }
                writeBackSplitEdit(billMap, isValid, redPush, invoiceOrRedInfo);
            } else {
                // Grouping by target item only sets the visit order; each relation is still
                // processed exactly once.
                Map<Long, List<DynamicObject>> relationMap = Stream.of(billInvRelations).collect(Collectors.groupingBy(k -> k.getLong("tdetailid")));
                //遍历关系表
                Set<Map.Entry<Long, List<DynamicObject>>> entries = relationMap.entrySet();
                for (Map.Entry<Long, List<DynamicObject>> entry : entries) {
                    List<DynamicObject> relations = entry.getValue();
                    for (DynamicObject relation : relations) {
                        //根据关系表的源单id，获取源单,更新发票栏和明细信息
                        DynamicObject bill = billMap.get(relation.getLong("sbillid"));
                        // 作废，作废原票反流
                        ReOpenInvoiceHelper.issueReOpenInvoice(bill, invoice, invalidBillMap);
                        //更新发票明细
                        DynamicObjectCollection items = bill.getDynamicObjectCollection("sim_original_bill_item");
                        for (DynamicObject item : items) {
                            // Items are matched by id, and only the first match takes the
                            // relation's delta.
                            if (relation.getLong("sdetailid") == item.getLong("id")) {
                                writeItem(bill, item, relation, isValid, redPush, invoiceOrRedInfo);
                                break;
                            }
                        }
                    }
                }

            }
            // Bill-level state is updated once for all loaded bills after every item change, so it
            // sees the final item values.
            updateBillState(billMap.values().toArray(new DynamicObject[0]), invoice, isValid, redPush);
            if (isValid) {
                // 作废合并成一行时，回写回去
                ItemMerge2OneHelper.writeBackCancelInvoiceItemNumMerge2One(invoice);
            } else {
                if (!ItemMerge2OneHelper.isUseNormalWriteBack(invoice)) {
                    // 开票回写时，合并成一行的，需要特殊处理
                    ItemMerge2OneHelper.issueWriteBack(invoice);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sets absolute values rather than deltas. An issue (false,false) or voiding a red (true,true)
     * makes positive true and marks everything fully issued with nothing remaining. A void
     * (true,false) or full red (false,true) resets issued to zero and remaining to the full
     * amounts.
     */
    private static void writeBackSplitEdit(Map<Long, DynamicObject> billMap, boolean isValid, boolean redPush, DynamicObject invoiceOrRedInfo) {
        Collection<DynamicObject> bills = billMap.values();
        boolean positive = isValid == redPush;
        for (DynamicObject bill : bills) {
            // When hsbz is 1, confirmamount takes totalamount and item remainders take taxamount;
            // otherwise they take invoiceamount and amount.
            boolean isTax = "1".equals(bill.getString("hsbz"));
            // 更新主表
            bill.set("mainissuedamount", positive ? bill.get("invoiceamount") : BigDecimal.ZERO);
            bill.set("mainissuedtax", positive ? bill.get("totaltax") : BigDecimal.ZERO);
            bill.set("surplusamount", positive ? BigDecimal.ZERO : bill.get("invoiceamount"));
            bill.set("surplustax", positive ? BigDecimal.ZERO : bill.get("totaltax"));
            // When isNoWriteBack holds, confirmamount and the remain fields keep their current
            // values, but the issued fields are still overwritten.
            boolean noWriteBack = isNoWriteBack(isValid, redPush, invoiceOrRedInfo);
            if (!noWriteBack) {
                // 已匹配金额
                BigDecimal confirmAmount = bill.getBigDecimal(isTax ? "totalamount" : "invoiceamount");
                bill.set("confirmamount", positive ? confirmAmount : BigDecimal.ZERO);
            } else if (LOG.isInfoEnabled()) {
                LOG.info(String.format("发票代码：[%s],发票号码：[%s]数据来源系统是[%s]，红冲操作不回写开票申请单", invoiceOrRedInfo.getString("invoicecode"), invoiceOrRedInfo.getString("invoiceno"), invoiceOrRedInfo.getString("systemsource")));
            }
            // 更新明细
            DynamicObjectCollection items = bill.getDynamicObjectCollection("sim_original_bill_item");
            for (DynamicObject item : items) {
                if (!noWriteBack) {
                    // 剩余可开金额、税额、数量
                    item.set("remainvalidamount", positive ? BigDecimal.ZERO : item.get(isTax ? "taxamount" : "amount"));
                    item.set("remainvalidtax", positive ? BigDecimal.ZERO : item.get("tax"));
                    item.set("remainvalidnum", positive ? BigDecimal.ZERO : item.get("num"));
                }
                item.set("issuedamount", positive ? item.get("amount") : BigDecimal.ZERO);
                item.set("issuedtax", positive ? item.get("tax") : BigDecimal.ZERO);
                item.set("issuedtotaltaxamount", positive ? item.get("taxamount") : BigDecimal.ZERO);
                item.set("issuednum", positive ? item.get("num") : BigDecimal.ZERO);
                // 已开发票数量（无税单价开票）
                if (!BigDecimalUtil.compareZero(item.getBigDecimal("modelnumrate"))) {
                    item.set("oriissuednum", positive ? item.getBigDecimal("orinum") : BigDecimal.ZERO);
                }
            }
        }
    }

    /**
     * Applies one relation row to one item as a delta. It then passes the same signed amount and
     * tax to the bill header and, for voids and red flushes, to the remaining-to-issue fields.
     */
    private static void writeItem(
            DynamicObject bill, DynamicObject item, DynamicObject relation,
            boolean isValid, boolean redPush, DynamicObject invoiceOrRedInfo) {
        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("开始反写开票申请单明细，开票申请单单据编号为[%s], 明细id是[%s]", bill.getString("billno"), item.get("id")));
        }
        //回写发票明细
        BigDecimal amount = relation.getBigDecimal("amount");
        BigDecimal tax = relation.getBigDecimal("tax");
        BigDecimal num = relation.getBigDecimal("num");
        // The sign flips when isValid differs from redPush: an issue adds, a void or full red
        // subtracts, and voiding a red adds back. For example, voiding amount 100, tax 13, num 2
        // changes issuedamount by -100, issuedtax by -13 and issuednum by -2.
        if (isValid != redPush) {
            amount = amount.negate();
            tax = tax.negate();
            num = num.negate();
        }
        item.set("issuedamount", item.getBigDecimal("issuedamount").add(amount));
        item.set("issuedtax", item.getBigDecimal("issuedtax").add(tax));
        // This is recomputed from the updated totals rather than incremented, so it stays equal to
        // issuedamount plus issuedtax.
        item.set("issuedtotaltaxamount", item.getBigDecimal("issuedamount").add(item.getBigDecimal("issuedtax")));
        item.set("issuednum", item.getBigDecimal("issuednum").add(num));
        // 已开发票数量（无税单价开票）
        if (!MathUtils.isNullOrZero(item.getBigDecimal("modelnumrate"))) {
            BigDecimal oriissuedNum = item.getBigDecimal("oriissuednum");
            BigDecimal issuedTotalTaxAmount = item.getBigDecimal("issuedtotaltaxamount");
            BigDecimal taxAmount = item.getBigDecimal("taxamount");
            // When issuedtotaltaxamount exactly reaches taxamount, orinum is copied, which avoids
            // drift from summed rounded divisions. Otherwise num divided by modelnumrate (8
            // places, half up) is added, so num 6 with rate 3 adds 2.
            if (issuedTotalTaxAmount.compareTo(taxAmount) == 0) {
                // 已开票含税金额等于订单含税金额，已开发票数量等于订单中的发票数量
                oriissuedNum = item.getBigDecimal("orinum");
            } else {
                oriissuedNum = oriissuedNum.add(num.divide(item.getBigDecimal("modelnumrate"), 8, BigDecimal.ROUND_HALF_UP));
            }
            item.set("oriissuednum", oriissuedNum);
        }
        //回写发票栏信息
        writeBillIssued(bill, amount, tax);
        // 回写剩余可开金额
        writeItemRemainValidAmount(bill, item, relation, isValid, redPush, invoiceOrRedInfo);
    }

    private static void writeItemRemainValidAmount(
            DynamicObject bill, DynamicObject item, DynamicObject relation,
            boolean isValid, boolean redPush, DynamicObject invoiceOrRedInfo) {
        // 仅作废或全额红冲时回写剩余可开
        if (!isValid && !redPush) {
            return;
        }
        BigDecimal amount = relation.getBigDecimal("amount");
        BigDecimal tax = relation.getBigDecimal("tax");
        BigDecimal num = relation.getBigDecimal("num");
        String zeroPushFlag = "1";
        // Only voids and full reds get here, and both negate, so the subtractions below add back
        // to the remainder, with flag 0. Voiding a red (both true) keeps the sign and consumes the
        // remainder again, with flag 1. Voiding amount 100, tax 13 with hsbz 1 raises
        // remainvalidamount by 113 and lowers confirmamount by 113.
        if (isValid != redPush) {
            amount = amount.negate();
            tax = tax.negate();
            num = num.negate();
            zeroPushFlag = "0";
        }
        if (isNoWriteBack(isValid, redPush, invoiceOrRedInfo)) {
            if (LOG.isInfoEnabled()) {
                LOG.info(String.format("发票代码：[%s],发票号码：[%s]数据来源系统是[%s]，红冲操作不回写开票申请单", invoiceOrRedInfo.getString("invoicecode"), invoiceOrRedInfo.getString("invoiceno"), invoiceOrRedInfo.getString("systemsource")));
            }
            return;
        }
        // Only non-gift lines with a zero amount get the flag; other lines keep their current
        // zeropushflag.
        if (!item.getBoolean("gift") && item.getBigDecimal("amount").compareTo(BigDecimal.ZERO) == 0) {
            // 0金额不是赠品的单据行的补票类型
            item.set("zeropushflag", zeroPushFlag);
        }
        item.set("remainvalidtax", item.getBigDecimal("remainvalidtax").subtract(tax));
        item.set("remainvalidnum", item.getBigDecimal("remainvalidnum").subtract(num));
        // 本单据行金额剩余可开
        BigDecimal remainValidAmount = item.getBigDecimal("remainvalidamount").subtract(amount);
        // 已匹配金额
        BigDecimal confirmAmount = bill.getBigDecimal("confirmamount").add(amount);
        if ("1".equals(bill.getString("hsbz"))) {
            remainValidAmount = remainValidAmount.subtract(tax);
            confirmAmount = confirmAmount.add(tax);
        }
        item.set("remainvalidamount", remainValidAmount);
        bill.set("confirmamount", confirmAmount);

        // The item's split tax deviation is returned. Taxdeviation 0.02 raises remainvalidtax by
        // 0.02, lowers remainvalidamount by 0.02 when hsbz is not 1, and lowers the bill's
        // maintaxdeviation by 0.02. It is read before the reset below, so it applies only once.
        BigDecimal taxDeviation = item.getBigDecimal("taxdeviation");
        // 票表差减去退完后，退回到可用税额
        item.set("remainvalidtax", item.getBigDecimal("remainvalidtax").add(taxDeviation));
        // 更新可用金额
        if (!"1".equals(bill.getString("hsbz"))) {
            item.set("remainvalidamount", item.getBigDecimal("remainvalidamount").subtract(taxDeviation));
        }
        // 清零
        item.set("taxdeviation", BigDecimal.ZERO);
        item.set("amountdeviation", BigDecimal.ZERO);
        // 最后，减去主表拆分差额税额
        bill.set("maintaxdeviation", bill.getBigDecimal("maintaxdeviation").subtract(taxDeviation));
    }

    //根据单据id查询所有单据
    private static Map<Long, DynamicObject> getBillMapByBillIds(Object[] billIds) {
        DynamicObject[] bills = BusinessDataServiceHelper.load(
                "sim_original_bill", writeback_fields, new QFilter("id", "in", billIds).toArray());
        // Bills are keyed by id so relation sbillid values resolve directly; only the parent's
        // writeback_fields are loaded.
        return Stream.of(bills).collect(Collectors.toMap(k -> k.getLong("id"), v -> v));
    }


    // 开票申请单回写，回调/重试调用
    public static void writeBack2OriginalBill(List<DynamicObject> writeBackList) {
        // Each callback record is matched to a stored invoice by code and number. Cancellation
        // callbacks and records with no matching invoice are not written back.
        for (DynamicObject dynamicObject : writeBackList) {
            String invoiceCode = dynamicObject.getString("invoicecode");
            String invoiceNo = dynamicObject.getString("invoiceno");
            String businessType = dynamicObject.getString("business_type");
            QFilter invoiceFilter = InvoiceUtils.getInvoiceFilter(invoiceCode, invoiceNo);
            DynamicObject[] array = BusinessDataServiceHelper.load("sim_vatinvoice"
                    , PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true), invoiceFilter.toArray());
            boolean isSucess = false;
            if (array.length > 0 && !OpenApiCallbackInterfaceCodeEnum.INVOICE_CANCEL.getCode().equals(businessType)) {
                try {
                    // Only the first matching invoice is used.
                    writeBackIssueAmount2OriginBill(array[0]);
                    isSucess = true;
                } catch (Exception e) {
                    LOG.error(String.format("发票代码：%s，号码%s回写开票申请单失败，writeBackIssueAmount2OriginBill", invoiceCode, invoiceNo));
                }
            }
            // The retry count rises on every pass, whether or not it succeeds. The records are
            // changed in memory only; this method does not save them.
            dynamicObject.set("retry_times", dynamicObject.getLong("retry_times") + 1);
            // Any normal return counts as success, including the early returns for a busy lock or
            // checkNoWriteBack, and it clears the callback status and message; a failed write-back
            // throws and keeps them.
            if (isSucess) {
                dynamicObject.set("callback_status", "0");
                dynamicObject.set("callback_message", "");
            }

        }
    }

}

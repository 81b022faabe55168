/*
 * Writes issued amount, tax and quantity back onto original bill items for a red confirm bill that
 * was produced through match bills. The confirm bill's item figures are first summed per
 * match-bill item through the match-invoice relation table. The match-bill relation table then
 * maps each match-bill item to original bill items. Under the original-bill writeback lock, those
 * items receive the totals, each owning bill's header figures are updated through writeBillIssued,
 * and updateBillState runs on all loaded bills before the lock is released.
 */
package kd.imc.sim.common.helper.issueinvoice.writeback;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dlock.DLock;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.helper.OrgHelper;
import kd.imc.bdm.common.util.PropertieUtil;

import org.apache.commons.lang3.tuple.Triple;

public class MatchBillWriteBackHelper extends AbstractIssueInvoiceWriteBackHelper {

    /**
     * invoice supplies the lock and the state update, while invoiceOrRedconfirm is the bill whose
     * primary key and items drive the relation lookups. Relations are grouped by tdetailid so that
     * each confirm item can find the relation rows pointing at it.
     */
    static void issueWriteback(DynamicObject invoice, DynamicObject invoiceOrRedconfirm) {
        DynamicObject[] invRelations = BusinessDataServiceHelper.load("sim_match_inv_relation",
            PropertieUtil.getAllPropertiesSplitByComma("sim_match_inv_relation"),
            new QFilter("tbillid", "=", invoiceOrRedconfirm.getPkValue()).toArray());
        Map<Object, List<DynamicObject>> relationMap =
            Arrays.stream(invRelations).collect(Collectors.groupingBy(relation -> relation.get("tdetailid")));
        // 从对应的匹配单中增加已开金额、已开税额、已开数量，扣减
        Map<Object, Triple<BigDecimal, BigDecimal, BigDecimal>> matchBillAmountMap =
            new HashMap<>(invRelations.length);
        // 如果多条明细用了同一个匹配单明细，叠加计算已开
        DynamicObjectCollection redConfirmItems = invoiceOrRedconfirm.getDynamicObjectCollection("items");
        // Each confirm item adds its amount, tax and num to every match-bill item it relates to.
        // For example, two confirm items both related to sdetailid 7, with amounts -10 and -5,
        // leave -15 under key 7.
        for (DynamicObject redConfirmItem : redConfirmItems) {
            List<DynamicObject> relations = relationMap.get(redConfirmItem.getPkValue());
            for (DynamicObject relation : relations) {
                Triple<BigDecimal, BigDecimal, BigDecimal> amountTriple = matchBillAmountMap
                    .computeIfAbsent(relation.getLong("sdetailid"), key -> Triple.of(BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO));
                Triple<BigDecimal, BigDecimal, BigDecimal> newTriple =
                    Triple.of(amountTriple.getLeft().add(redConfirmItem.getBigDecimal("amount")),
                        amountTriple.getMiddle().add(redConfirmItem.getBigDecimal("tax")),
                        amountTriple.getRight().add(redConfirmItem.getBigDecimal("num")));
                // Triple is immutable, so the new sum replaces the old entry instead of changing
                // it.
                matchBillAmountMap.put(relation.getLong("sdetailid"), newTriple);
            }
        }
        // 所有匹配到的单据
        Object[] matchBillIdArr =
            Arrays.stream(invRelations).map(relation -> relation.get("sbillid")).toArray();
        // Loads the links from match bills to original bills for every match bill referenced
        // above; the id array may contain the same id more than once.
        DynamicObject[] billRelations =
            BusinessDataServiceHelper.load("sim_matchbill_relation",
                PropertieUtil.getAllPropertiesSplitByComma("sim_matchbill_relation"),
                new QFilter("tbillid", "in", matchBillIdArr).toArray());

        // Only original bills reachable from a match-bill item that received totals are collected,
        // so only those bills are loaded, written and passed to updateBillState.
        Set<Object> billIdArr = Arrays.stream(billRelations)
            .filter(relation -> matchBillAmountMap.containsKey(relation.get("tdetailid"))).map(relation -> relation.get("sbillid"))
            .collect(Collectors.toSet());
        DLock lock = lockOriginalBillWriteBack(invoice);
        try {
            // Both maps are keyed by original bill item id: one leads to the item, the other to
            // its owning bill so that writeBillIssued updates the right header.
            Map<Object, DynamicObject> billItemIdMaps = new HashMap<>(billRelations.length);
            Map<Object, DynamicObject> itemId2Bill = new HashMap<>(billRelations.length);
            DynamicObject[] bills = BusinessDataServiceHelper.load("sim_original_bill", writeback_fields,
                OrgHelper.getIdFilter(billIdArr).toArray());
            for (DynamicObject bill : bills) {
                DynamicObjectCollection billItems = bill.getDynamicObjectCollection("sim_original_bill_item");
                for (DynamicObject billItem : billItems) {
                    billItemIdMaps.put(billItem.getPkValue(), billItem);
                    itemId2Bill.put(billItem.getPkValue(), bill);
                }
            }

            // 找出匹配信息中的原始票据与匹配信息关联的明细，按明细匹配结果处理
            Map<Object, List<DynamicObject>> matchItemId2BillItemIdMap =
                Arrays.stream(billRelations)
                    .filter(relation -> matchBillAmountMap.containsKey(relation.get("tdetailid")))
                    .collect(Collectors.groupingBy(relation -> relation.get("tdetailid")));

            Set<Map.Entry<Object, Triple<BigDecimal, BigDecimal, BigDecimal>>> entries =
                matchBillAmountMap.entrySet();
            for (Map.Entry<Object, Triple<BigDecimal, BigDecimal, BigDecimal>> entry : entries) {
                Triple<BigDecimal, BigDecimal, BigDecimal> issueTriple = entry.getValue();
                // A zero amount total writes nothing, even if the tax or quantity in the triple is
                // not zero.
                if (issueTriple.getLeft().compareTo(BigDecimal.ZERO) == 0) {
                    continue;
                }
                List<DynamicObject> billItemIds = matchItemId2BillItemIdMap.get(entry.getKey());
                for (DynamicObject relation : billItemIds) {
                    DynamicObject billItem = billItemIdMaps.get(relation.get("sdetailid"));
                    BigDecimal remainIssuedAmount = billItem.getBigDecimal("amount")
                        .subtract(billItem.getBigDecimal("issuedamount"));
                    // Only items whose amount minus issued amount is negative are written; items
                    // with a zero or positive remainder are skipped.
                    if (remainIssuedAmount.compareTo(BigDecimal.ZERO) >= 0) {
                        continue;
                    }
                    BigDecimal amount;
                    BigDecimal tax;
                    BigDecimal num;
                    // When the item's remainder is smaller in magnitude than the pending total,
                    // the item takes its whole remainder of amount, tax and num, and the rest
                    // carries on to the next relation. For example, a remainder of -30 against a
                    // total of -50 writes -30 and leaves -20. Otherwise the item takes the whole
                    // pending triple and later relations get nothing.
                    if (remainIssuedAmount.abs().compareTo(issueTriple.getLeft().abs()) < 0) {
                        amount = remainIssuedAmount;
                        BigDecimal remainIssuedNum =
                            billItem.getBigDecimal("num").subtract(billItem.getBigDecimal("issuednum"));
                        BigDecimal remainIssuedTax =
                            billItem.getBigDecimal("tax").subtract(billItem.getBigDecimal("issuedtax"));
                        tax = remainIssuedTax;
                        num = remainIssuedNum;
                        // 更新剩余
                        issueTriple =
                            Triple.of(issueTriple.getLeft().subtract(remainIssuedAmount),
                                issueTriple.getMiddle().subtract(remainIssuedTax),
                                issueTriple.getRight().subtract(remainIssuedNum));
                    } else {
                        amount = issueTriple.getLeft();
                        tax = issueTriple.getMiddle();
                        num = issueTriple.getRight();
                        // Nothing is left for the next relation.
                        issueTriple = Triple.of(BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
                    }
                    billItem.set("issuedamount", billItem.getBigDecimal("issuedamount").add(amount));
                    billItem.set("issuedtax", billItem.getBigDecimal("issuedtax").add(tax));
                    billItem.set("issuednum", billItem.getBigDecimal("issuednum").add(num));
                    // Recomputed from the issued amount and tax that were just set, so it must
                    // come after those two updates.
                    billItem.set("issuedtotaltaxamount",
                        billItem.getBigDecimal("issuedamount").add(billItem.getBigDecimal("issuedtax")));
                    writeBillIssued(itemId2Bill.get(billItem.getPkValue()), amount, tax);
                }
            }
            // Runs after every item update and before the lock is released.
            updateBillState(bills, invoice, false, false);
        } finally {
            lock.unlock();
        }
    }

}

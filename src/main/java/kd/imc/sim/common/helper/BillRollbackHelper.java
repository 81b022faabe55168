/*
 * Undoes the issuing of pending invoices (sim_vatinvoice) or red information tables (sim_red_info)
 * and gives the amounts back to the source bills (sim_original_bill). rollback first hands the ids
 * to ItemMerge2OneHelper, then opens a transaction and routes sim_vatinvoice ids to
 * waitInvoiceRollback and other ids to doRollBack. waitInvoiceRollback handles three kinds of
 * pending invoice itself: those linked to red info tables, those linked to red confirmation bills
 * and those pushed by matching. It passes any ids left over to doRollBack. doRollBack reads the
 * sim_bill_inv_relation rows and restores the source bills either fully or line by line.
 * saveRollBackData then saves those bills and deletes the targets and their relation rows.
 */
package kd.imc.sim.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.imc.bdm.common.constant.table.OriginalBillConstant;
import kd.imc.bdm.common.helper.ImcBaseDataHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.helper.OrgHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.sim.common.constant.SimCommonConstant;

import org.apache.commons.collections.CollectionUtils;

/**
 * 回退帮助类
 */
public class BillRollbackHelper {

    private static final Log LOG = LogFactory.getLog(BillRollbackHelper.class);

    /**
     * 回退
     *
     * @param that   列表插件
     * @param pks    要删除的id
     * @param tTable 删除哪个表 (红字信息表/待开)
     */
    public void rollback(AbstractFormPlugin that, Object[] pks, String tTable) {
        // The isInfoEnabled guard keeps the id list from being joined into a string when info
        // logging is off.
        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("开始回退%s，id是：[%s]", "sim_red_info".equals(tTable) ? "红字信息表" : "发票",
                    Stream.of(pks).map(String::valueOf).collect(Collectors.joining(","))));
        }
        // pks is replaced by whatever ItemMerge2OneHelper.rollBackWaitInvoice returns. An empty
        // result counts as the whole rollback being done there, so success is shown and no
        // transaction is opened.
        pks = ItemMerge2OneHelper.rollBackWaitInvoice(pks);
        if (pks.length == 0) {
            if (LOG.isInfoEnabled()) {
                LOG.info("合并为1回退成功");
            }
            that.getView().showSuccessNotification(
                    ResManager.loadKDString("回退成功", "BillRollbackHelper_4", "imc-sim-common"), SimCommonConstant.SHOW_TIME
            );
            return;
        }
        // One transaction covers every delete and save in both branches. If any step throws, the
        // catch marks the whole batch for rollback, so no table is left half updated.
        TXHandle tx = TX.required();
        try {
            // 区分单据来源删除
            if ("sim_vatinvoice".equals(tTable)) {
                waitInvoiceRollback(that, pks);
            } else {
                doRollBack(that, pks, tTable);
            }
        } catch (Exception e) {
            // The exception is not rethrown. The caller only sees the error notification, and the
            // markRollback call makes sure nothing written so far is committed.
            tx.markRollback();
            that.getView().showErrorNotification(e.getMessage());
        } finally {
            // The handle is closed on success and on failure; closing after markRollback is what
            // discards the changes.
            tx.close();
        }

    }

    /**
     * Sorts the selected pending invoices into the three special kinds and undoes each kind as it
     * is found. It removes each handled id from rollbackIds and sends only the rest to doRollBack.
     * The order matters: an id removed here must not reach doRollBack a second time.
     */
    private void waitInvoiceRollback(AbstractFormPlugin that, Object[] pks) {
        if (LOG.isInfoEnabled()) {
            LOG.info("开始进行待开回退");
        }
        // 删除后需要更新原表的数据，id可能包含多个待开的id
        List<Object> rollbackIds = new ArrayList<>(Arrays.asList(pks));
        // Negative special-type invoices with an infocode come from red info tables, so both the
        // invoice and the red info link must be undone.
        QFilter qFilter = new QFilter("id", "in", pks)
                .and("invoicetype", "in", InvoiceUtils.getSpecialInvoiceType())
                .and("invoiceamount", "<", BigDecimal.ZERO);
        DynamicObject[] userAddWaitInvoices = BusinessDataServiceHelper.load("sim_vatinvoice",
                String.join(",",
                        "infocode", "orgid", "orderno"), qFilter.toArray());
        // 如果存在待开数据是红字信息表生成的，则也要进行回退
        if (userAddWaitInvoices.length != 0) {
            if (LOG.isInfoEnabled()) {
                LOG.info(String.format("红字信息表生成的待开进行回退, 流水号是[%s]",
                        Arrays.stream(userAddWaitInvoices)
                                .map(inv -> inv.getString("orderno"))
                                .collect(Collectors.joining(","))));
            }
            // The invoices are deleted before their red info tables are reset. Both steps run in
            // the rollback transaction, so a failure in userAddredInfoRollback also undoes this
            // delete.
            deleteInvoiceWait(rollbackIds, userAddWaitInvoices);
            userAddredInfoRollback(userAddWaitInvoices);
        }
        // 如果这些待开里面带有负数并且是电票的，再去查一次红字确认单
        qFilter = new QFilter("id", "in", pks)
                .and("invoicetype", "in", InvoiceUtils.getAllEInvoiceType())
                .and("invoiceamount", "<", BigDecimal.ZERO);
        // This is the same negative-amount test as above but for e-invoice types. Here infocode is
        // matched against the number of a red confirmation bill instead of a red info table.
        userAddWaitInvoices = BusinessDataServiceHelper.load("sim_vatinvoice",
                String.join(",",
                        "infocode", "orgid", "orderno"), qFilter.toArray());
        if (userAddWaitInvoices.length != 0) {
            if (LOG.isInfoEnabled()) {
                LOG.info(String.format("红字确认单生成的待开进行回退, 流水号是[%s]",
                        Arrays.stream(userAddWaitInvoices)
                                .map(inv -> inv.getString("orderno"))
                                .collect(Collectors.joining(","))));
            }
            deleteInvoiceWait(rollbackIds, userAddWaitInvoices);
            // 执行红字确认单的回退
            redConfirmBillRollback(userAddWaitInvoices);
        }
        // 有匹配成功的待开的回退
        qFilter = new QFilter("id", "in", pks)
                .and("contraststatus", "=", "10");
        // contraststatus "10" selects pending invoices created by matching. Their original invoice
        // code and number are needed to find the matched source lines.
        userAddWaitInvoices = BusinessDataServiceHelper.load("sim_vatinvoice",
                String.join(",",
                        "orderno", "originalinvoicecode", "originalinvoiceno"), qFilter.toArray());
        if (userAddWaitInvoices.length != 0) {
            if (LOG.isInfoEnabled()) {
                LOG.info(String.format("匹配推送的待开进行回退, 流水号是[%s]",
                        Arrays.stream(userAddWaitInvoices)
                                .map(inv -> inv.getString("orderno"))
                                .collect(Collectors.joining(","))));
            }
            // 先查找出原票数据，然后将对应的发票代码号码的状态进行回退
            Set<String> invoiceCodeNoSet = new HashSet<>(userAddWaitInvoices.length);
            List<Object> invoicePks = new ArrayList<>(userAddWaitInvoices.length);
            for (DynamicObject invoice : userAddWaitInvoices) {
                // Code and number are joined with a fixed separator into one key, so a pair
                // matches only as a whole. The same separator must be used when building the
                // comparison key below.
                invoiceCodeNoSet.add(invoice.getString("originalinvoicecode") +
                        "\u25cf\u25c6\u25a0" + invoice.getString("originalinvoiceno"));
                invoicePks.add(invoice.getPkValue());
            }

            // The sbillid of each match-relation row whose tbillid is one of these invoices gives
            // the match bills to reload in full.
            DynamicObject[] relations = BusinessDataServiceHelper.load("sim_match_inv_relation",
                    "sbillid", OrgHelper.getIdFilter(invoicePks, "tbillid").toArray());
            DynamicObject[] matchBills = BusinessDataServiceHelper.load(Arrays.stream(relations)
                    .map(relation -> relation.get("sbillid")).toArray(), EntityMetadataCache.getDataEntityType("sim_match_bill"));
            for (DynamicObject matchBill : matchBills) {
                DynamicObjectCollection items = matchBill.getDynamicObjectCollection("sim_original_bill_item");
                for (DynamicObject item : items) {
                    DynamicObjectCollection oriItems = item.getDynamicObjectCollection("subentryentity");
                    for (DynamicObject oriItem : oriItems) {
                        String invoiceCodeNo = oriItem.getString("oriinvoicecode") +
                                "\u25cf\u25c6\u25a0" + oriItem.getString("oriinvoiceno");
                        // 说明同时存在的票
                        if (invoiceCodeNoSet.contains(invoiceCodeNo)) {
                            // Setting pushstatus to "-1" on each original-invoice subentry whose
                            // code/number pair was pushed lets that line be matched and pushed
                            // again.
                            oriItem.set("pushstatus", "-1");
                        }
                    }
                }
            }
            // The invoices are deleted, the match bills with their reset push status are saved,
            // and the match relations are removed, in that order, inside the caller's transaction.
            deleteInvoiceWait(rollbackIds, userAddWaitInvoices);
            ImcSaveServiceHelper.save(matchBills);
            DeleteServiceHelper.delete("sim_match_inv_relation", OrgHelper.getIdFilter(invoicePks,
                    "tbillid").toArray());
        }
        // If all three special cases used up every id, nothing is left for the generic path and
        // success is shown here.
        if (CollectionUtils.isEmpty(rollbackIds)) {
            that.getView().showSuccessNotification(
                    ResManager.loadKDString("回退成功", "BillRollbackHelper_4", "imc-sim-common")
            );
            return;
        }
        // The leftover ids are handled as ordinary pending invoices through their
        // sim_bill_inv_relation rows.
        doRollBack(that, rollbackIds.toArray(), "sim_vatinvoice");
    }

    /**
     * Removes the given invoices' ids from the shared rollbackIds list, so later steps skip them,
     * and then deletes those invoices. The list is changed in place, so the caller sees the
     * shrunken list.
     */
    private void deleteInvoiceWait(List<Object> rollbackIds, DynamicObject[] userAddWaitInvoices) {
        List<Object> userAddWaitInvoiceIds = Stream.of(userAddWaitInvoices).map(DynamicObject::getPkValue).collect(Collectors.toList());
        // 删除这些
        rollbackIds.removeIf(userAddWaitInvoiceIds::contains);
        if (LOG.isInfoEnabled()) {
            LOG.info("删除待开数据");
        }
        DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("sim_vatinvoice"),
                userAddWaitInvoiceIds.toArray());
    }

    /**
     * 回退红字信息表生成的待开数据
     * 存在这些数据说明有对应的红字信息表
     *
     * @param userAddWaitInvoices 待开数据
     */
    public void userAddredInfoRollback(DynamicObject[] userAddWaitInvoices) {
        // Red info tables are looked up by infocode, and org is taken only from the first
        // invoice's orgid. Callers must pass a non-empty array, and red info tables of invoices
        // from another org are not found.
        QFilter qFilter = new QFilter("infocode", "in",
                Stream.of(userAddWaitInvoices).map(invoice -> invoice.getString("infocode")).toArray())
                .and("org", "=", DynamicObjectUtil.getDynamicObjectLongValue(userAddWaitInvoices[0].get("orgid")));
        DynamicObject[] userAddRedInfos = BusinessDataServiceHelper.load("sim_red_info",
                String.format("%s, %s, %s, %s", "infosource", "systemsource", "billno", "batchbelong"),
                qFilter.toArray());
        if (userAddRedInfos.length == 0) {
            return;
        }
        // 找出sim_bill_inv_relation中对应的单据id，然后找出单据的id对应的待开id，判断待开id和红字信息表的数量是否相同
        DynamicObject[] originalBillIdRelations = BusinessDataServiceHelper.load("sim_bill_inv_relation",
                "sbillid",
                new QFilter("tbillid", "in", Stream.of(userAddRedInfos).map(DynamicObject::getPkValue).toArray())
                        .and("isdelete", "!=", "Y").toArray());
        // This is a two-hop lookup. It goes from the red info tables to their source bills, then
        // from those source bills to every target they produced, skipping relations marked as
        // deleted.
        DynamicObject[] waitInvoiceIdRelations = BusinessDataServiceHelper.load("sim_bill_inv_relation",
                "tbillid",
                new QFilter("sbillid", "in",
                        Stream.of(originalBillIdRelations).map(relation -> relation.getLong("sbillid")).toArray())
                        .and("isdelete", "!=", "Y").toArray());
        // 进行去重，避免的重复带法
        Object[] waitInvoiceIds = Stream.of(waitInvoiceIdRelations).map(relation -> relation.get("tbillid"))
                .distinct().toArray();
        // A partial rollback is refused when the source bills also produced other targets. For
        // example, two red info tables from one source bill that also has a third target give 3
        // distinct ids against 2 red info tables, so the rollback fails. The KDBizException
        // reaches rollback's catch and undoes the whole transaction.
        if (waitInvoiceIds.length != userAddRedInfos.length) {
            throw new KDBizException(ResManager.loadKDString("当前所选数据关联开票申请单关系为多对多，需要一起回退",
                    "BillRollbackHelper_9", "imc-sim-common")); // 数据关联关系有问题
        }
        List<Object> deleteRedInfoIds = new ArrayList<>(userAddRedInfos.length);
        List<DynamicObject> updateRedInfoIds = new ArrayList<>(userAddRedInfos.length);
        for (DynamicObject userAddRedInfo : userAddRedInfos) {
            // 手动新增的
            if ("6".equals(userAddRedInfo.getString("infosource"))) {
                deleteRedInfoIds.add(userAddRedInfo.getPkValue());
            } else {
                // 自建票和红字确认单的回退, 保存的单据需要更新内容
                userAddRedInfo.set("infosource", "2");
                userAddRedInfo.set("systemsource", "");
                userAddRedInfo.set("billno", "");
                userAddRedInfo.set("batchbelong", "");
                updateRedInfoIds.add(userAddRedInfo);
            }
        }
        if (CollectionUtils.isNotEmpty(deleteRedInfoIds)) {
            if (LOG.isInfoEnabled()) {
                LOG.info("需要删除的红字信息表id：[%s]",
                        deleteRedInfoIds.stream().map(String::valueOf).collect(Collectors.joining(",")));
            }
            DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("sim_red_info"),
                    deleteRedInfoIds.toArray());
        }
        if (CollectionUtils.isNotEmpty(updateRedInfoIds)) {
            if (LOG.isInfoEnabled()) {
                LOG.info("需要更新的红字信息表id：[%s]",
                        updateRedInfoIds.stream().map(String::valueOf).collect(Collectors.joining(",")));
            }
            // The reset red info tables are saved before the source bills are restored below, all
            // within the same transaction.
            ImcSaveServiceHelper.save(updateRedInfoIds);
        }
        // The source bills linked to these red info tables through sim_red_info relations are
        // restored fully and the relations are removed.
        deleteRelateAndRollbackOriginalbill(userAddRedInfos, "sim_red_info");
    }

    /**
     * 红字确认单的回退
     *
     * @param userAddWaitInvoices 待开数据
     */
    private void redConfirmBillRollback(DynamicObject[] userAddWaitInvoices) {
        // The org filter comes from the first invoice only, so all invoices are treated as
        // belonging to one org. infocode is matched against the confirmation bill number.
        QFilter qFilter = ImcBaseDataHelper.getRedConfirmFilter(userAddWaitInvoices[0].get("orgid"))
                .and("number", "in", Stream.of(userAddWaitInvoices).map(invoice -> invoice.getString("infocode")).toArray());
        DynamicObject[] redConfirmBills = BusinessDataServiceHelper.load("sim_red_confirm_bill",
                String.join(",", "source", "systemsource", "billno"), qFilter.toArray());
        if (redConfirmBills.length == 0) {
            return;
        }
        List<DynamicObject> updateRedConfirms = new ArrayList<>(redConfirmBills.length);
        for (DynamicObject redConfirm : redConfirmBills) {
            // Each matched red confirmation bill gets source "1" and an empty system source, then
            // it is saved before its linked source bills are restored.
            redConfirm.set("source", "1");
            redConfirm.set("systemsource", "");
            updateRedConfirms.add(redConfirm);
        }
        ImcSaveServiceHelper.save(updateRedConfirms);
        deleteRelateAndRollbackOriginalbill(redConfirmBills, "sim_red_confirm_bill");
    }

    /**
     * Used for both red info tables and red confirmation bills: tableId says which ttable the
     * relation rows must carry. The source bills are always restored fully, even when a relation
     * names a detail line. If no relation exists, nothing is saved or deleted.
     */
    private void deleteRelateAndRollbackOriginalbill(DynamicObject[] userAddRedInfos, String tableId) {
        // 更新原始单据，然后删除关联表
        QFilter qFilter = new QFilter("tbillid", "in", Stream.of(userAddRedInfos).map(DynamicObject::getPkValue).toArray())
                .and("ttable", "=", tableId).and("isdelete", "!=", "Y");
        DynamicObject[] billInvRelations = BusinessDataServiceHelper.load("sim_bill_inv_relation",
                PropertieUtil.getAllPropertiesSplitByComma("sim_bill_inv_relation"), qFilter.toArray());
        if (billInvRelations.length == 0) {
            if (LOG.isInfoEnabled()) {
                LOG.info("回退查询到关系表数据为空，终止回退");
            }
            return;
        }
        List<DynamicObject> originalBills = originalBillAllRollBack(Stream.of(billInvRelations).collect(Collectors.toList()));
        // The source bills are saved before their relation rows are deleted, so the rows that
        // drove the restore are removed only after it is written.
        ImcSaveServiceHelper.save(originalBills);
        DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("sim_bill_inv_relation"),
                Stream.of(billInvRelations).map(DynamicObject::getPkValue).toArray());
    }


    /**
     * The generic rollback by relation rows. If none exist, a tip is shown and nothing changes.
     */
    private void doRollBack(AbstractFormPlugin that, Object[] pks, String tTable) {
        QFilter qFilter = new QFilter("tbillid", "in", pks)
                .and("ttable", "=", tTable)
                .and("isdelete", "!=", "Y");
        // 关系表对象
        DynamicObject[] billInvRelations = BusinessDataServiceHelper.load("sim_bill_inv_relation",
                PropertieUtil.getAllPropertiesSplitByComma("sim_bill_inv_relation"), qFilter.toArray());
        if (billInvRelations.length == 0) {
            that.getView().showTipNotification(ResManager.loadKDString("没有关联单据数据，无法回退", "BillRollbackHelper_13", "imc-sim-common"));
            return;
        }
        // 有对应明细行id的关系数据
        List<DynamicObject> commonBillRelation = new ArrayList<>(billInvRelations.length);
        // 其他没有对应的明细行id都属于手工处理
        List<DynamicObject> editBillRelation = new ArrayList<>(billInvRelations.length);
        for (DynamicObject billInvRelation : billInvRelations) {
            // A zero sdetailid means the relation is not tied to a detail line, so the whole
            // source bill is restored. A non-zero sdetailid restores only the amounts of that
            // line.
            if (billInvRelation.getLong("sdetailid") == 0L) {
                editBillRelation.add(billInvRelation);
            } else {
                commonBillRelation.add(billInvRelation);
            }
        }
        List<DynamicObject> originalBills = new ArrayList<>();
        // 手工处理的回退(手工新增和生成发票影响的所有数据)
        if (CollectionUtils.isNotEmpty(editBillRelation)) {
            originalBills.addAll(originalBillAllRollBack(editBillRelation));
        }
        // 通用性业务的流程，只需回退部分数据
        if (CollectionUtils.isNotEmpty(commonBillRelation)) {
            originalBills.addAll(commonBillRelationRollBack(commonBillRelation));
        }
        // The ids to delete come from the relation rows, not from pks. A selected id with no live
        // relation is therefore neither deleted nor restored.
        Object[] deleteIds = Stream.of(billInvRelations).map(relation -> relation.getLong("tbillid")).toArray();
        saveRollBackData(that, originalBills, deleteIds, tTable);
    }

    /**
     * 按明细行关系回退原始单据
     *
     * @param commonBillRelation 回退影响的原始单据明细行关系表
     * @return 回退后的原始单据
     */
    private List<DynamicObject> commonBillRelationRollBack(List<DynamicObject> commonBillRelation) {
        // The relations are grouped by sdetailid, so each source line finds all the relation rows
        // that used it.
        if (LOG.isInfoEnabled()) {
            LOG.info("开始进行手工处理编辑的回退");
        }

        // 加载原始单据
        DynamicObject[] originalBills = BusinessDataServiceHelper.load(commonBillRelation.stream()
                .map(relation -> relation.getLong("sbillid")).toArray(), EntityMetadataCache.getDataEntityType("sim_original_bill"));
        // 构造关系表map
        Map<Long, List<DynamicObject>> relationMap = commonBillRelation.stream()
                .collect(Collectors.groupingBy(relation -> relation.getLong("sdetailid")));

        for (DynamicObject originalBill : originalBills) {
            // hsbz "1" marks a tax-inclusive bill, whose remaining amount includes tax.
            boolean isTax = "1".equals(originalBill.getString("hsbz"));
            DynamicObjectCollection items = originalBill.getDynamicObjectCollection("sim_original_bill_item");
            // 非特殊来源类型时清空红冲数据
            if (!OriginalBillConstant.isSpecialSourcType(originalBill.getString("billsourcetype"))) {
                // Red-flush data is cleared only for source types that isSpecialSourcType does not
                // flag.
                BillHelper.clearRedInvoiceData(originalBill);
            }
            BigDecimal amountSum = BigDecimal.ZERO;
            BigDecimal mainTaxdeviation = BigDecimal.ZERO;
            BigDecimal mainForeignTaxDiff = BigDecimal.ZERO;
            for (DynamicObject item : items) {
                // 该发票明细，对应的关系表数据
                List<DynamicObject> relationList = relationMap.get(item.getLong("id"));
                // Lines with no relation rows were not part of this rollback and keep their
                // remaining values.
                if (CollectionUtils.isEmpty(relationList)) {
                    continue;
                }
                BigDecimal amounts = BigDecimal.ZERO;
                BigDecimal taxs = BigDecimal.ZERO;
                BigDecimal nums = BigDecimal.ZERO;

                for (DynamicObject relation : relationList) {
                    amounts = amounts.add(relation.getBigDecimal("amount"));
                    taxs = taxs.add(relation.getBigDecimal("tax"));
                    nums = nums.add(relation.getBigDecimal("num"));

                }

                // 税额差异也影响金额
                BigDecimal taxdeviation = item.getBigDecimal("taxdeviation");
                // 这边的税额差异回退后要加到有效税额上，不需要加金额
                mainTaxdeviation = mainTaxdeviation.add(taxdeviation);
                // 增加外币含税差额
                mainForeignTaxDiff = mainForeignTaxDiff.add(item.getBigDecimal("fromtaxdeviation"));
                // 回冲的明细行加到对应的有效税额，有效金额，有效数量中
                item.set("remainvalidtax", item.getBigDecimal("remainvalidtax").add(taxs).add(taxdeviation));
                // The remaining tax gets back the relation tax plus the line's tax deviation, and
                // the remaining quantity gets back the relation quantity.
                item.set("remainvalidnum", item.getBigDecimal("remainvalidnum").add(nums));
                // 含税取金额加税额，否则取金额
                BigDecimal remainValidAmount= isTax ? amounts.add(taxs) : amounts;
                amountSum = amountSum.add(remainValidAmount);
                // Example: relations with amount 100 and tax 13. A tax-inclusive line gets 113
                // added to its remaining amount and to amountSum; a tax-exclusive line gets 100.
                item.set("remainvalidamount", item.getBigDecimal("remainvalidamount").add(remainValidAmount));

                // 非含税影响的税额差额需要减去
                if (!isTax) {
                    // For a tax-exclusive line the tax deviation is taken off again. With a
                    // deviation of 0.01 the net gain is 99.99, although amountSum still counts the
                    // full 100.
                    item.set("remainvalidamount", item.getBigDecimal("remainvalidamount").subtract(taxdeviation));
                }
                // 金额等于0，且不是赠品，需要恢复正常的推送状态
                if (!item.getBoolean("gift") && item.getBigDecimal("amount").compareTo(BigDecimal.ZERO) == 0) {
                    // Only the line's own amount is tested. A non-gift line with amount 0 gets
                    // zeropushflag "0" whenever it is rolled back.
                    item.set("zeropushflag", "0");
                }

                // The deviations are cleared only after they have been added into the remaining
                // values and the header totals. Clearing them earlier would lose those values.
                // numdeviation and the issued fields are left as they are, unlike in the full
                // rollback.
                item.set("taxdeviation", BigDecimal.ZERO);
                item.set("amountdeviation", BigDecimal.ZERO);
                item.set("fromtaxdeviation", BigDecimal.ZERO);
            }
            // 原始单据变化和明细行同步变化
            originalBill.set("confirmamount", originalBill.getBigDecimal("confirmamount").subtract(amountSum));
            // The header totals are reduced by the sums of the rolled-back lines.
            originalBill.set("maintaxdeviation", originalBill.getBigDecimal("maintaxdeviation").subtract(mainTaxdeviation));
            originalBill.set("foreigntaxdifference", originalBill.getBigDecimal("foreigntaxdifference").subtract(mainForeignTaxDiff));

            // 设置成未确认
            if (originalBill.getBigDecimal("confirmamount").compareTo(BigDecimal.ZERO) == 0) {
                // Example: confirmamount 226 minus amountSum 113 leaves 113, so the state is "1".
                // A result of exactly 0 gives "0".
                originalBill.set("confirmstate", "0");

            } else {
                // 还有残余的金额，说明是部分开票
                originalBill.set("confirmstate", "1");
            }

        }

        // The bills are returned unsaved; saveRollBackData saves them.
        return new ArrayList<>(Arrays.asList(originalBills));
    }

    /**
     * 按关联数据将原始单据全部回退
     *
     * @param editBillRelation 编辑中间关联数据
     * @return 原始单据集合
     */
    public List<DynamicObject> originalBillAllRollBack(List<DynamicObject> editBillRelation) {
        // Loads the source bills named by the relations' sbillid and restores each one fully,
        // whatever detail lines the relations name.
        DynamicObject[] originalBills = BusinessDataServiceHelper.load(editBillRelation.stream()
                        .map(relation -> relation.getLong("sbillid")).toArray(),
                EntityMetadataCache.getDataEntityType("sim_original_bill"));
        return originalBillAllRollBack(originalBills);
    }

    /**
     * Puts every source bill and line back to its state before any invoicing. The headers get zero
     * confirmed and issued totals, states "0", and surplus equal to invoiceamount and totaltax.
     * The lines get their remaining values set back to the original values. Nothing is saved here.
     */
    public List<DynamicObject> originalBillAllRollBack(DynamicObject[] originalBills) {
        for (DynamicObject originalBill : originalBills) {
            boolean isTax = "1".equals(originalBill.getString("hsbz"));
            // 所有东西都恢复初始值
            originalBill.set("confirmamount", BigDecimal.ZERO);
            originalBill.set("maintaxdeviation", BigDecimal.ZERO);
            // 回退后肯定未确认
            originalBill.set("confirmstate", "0");
            originalBill.set("validstate", "0");
            // 非特殊来源类型时清空红冲数据
            if (!OriginalBillConstant.isSpecialSourcType(originalBill.getString("billsourcetype"))) {
                BillHelper.clearRedInvoiceData(originalBill);
            }
            originalBill.set("mainissuedamount", BigDecimal.ZERO);
            originalBill.set("mainissuedtax", BigDecimal.ZERO);
            originalBill.set("foreigntaxdifference", BigDecimal.ZERO);
            originalBill.set("surplusamount", originalBill.get("invoiceamount"));
            originalBill.set("surplustax", originalBill.get("totaltax"));
            DynamicObjectCollection items = originalBill.getDynamicObjectCollection("sim_original_bill_item");
            for (DynamicObject item : items) {
                // 有效税额恢复，所有额度恢复为开票前
                item.set("remainvalidtax", item.getBigDecimal("tax"));
                item.set("remainvalidnum", item.getBigDecimal("num"));
                // Example: a tax-inclusive line with amount 100 and taxamount 113 gets
                // remainvalidamount 113; a tax-exclusive line gets 100.
                item.set("remainvalidamount", item.getBigDecimal(isTax ? "taxamount" : "amount"));
                // 初始化差异值
                item.set("taxdeviation", BigDecimal.ZERO);
                item.set("amountdeviation", BigDecimal.ZERO);
                item.set("numdeviation", BigDecimal.ZERO);
                item.set("fromtaxdeviation", BigDecimal.ZERO);
                item.set("issuedamount", BigDecimal.ZERO);
                item.set("issuedtax", BigDecimal.ZERO);
                item.set("issuedtotaltaxamount", BigDecimal.ZERO);
            }
        }

        return new ArrayList<>(Arrays.asList(originalBills));
    }


    /**
     * Saves the restored source bills before deleting anything. Any tTable other than sim_red_info
     * has its targets deleted from sim_vatinvoice.
     */
    private void saveRollBackData(AbstractFormPlugin that, List<DynamicObject> originalBills, Object[] deleteIds, String tTable) {
        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("保存回退数据，开票申请单单据编号：[%s]",
                    originalBills.stream().map(bill -> bill.getString("billno"))
                            .collect(Collectors.joining(","))));
        }
        ImcSaveServiceHelper.save(originalBills);
        if ("sim_red_info".equals(tTable)) {
            DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("sim_red_info"), deleteIds);
        } else {
            DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("sim_vatinvoice"), deleteIds);
        }
        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("删除%s数据，id：[%s]", "sim_red_info".equals(tTable) ? "红字信息表" : "待开",
                    Stream.of(deleteIds).map(String::valueOf).collect(Collectors.joining(","))));
        }

        // The same tbillid, ttable and isdelete conditions as the load in doRollBack, so the
        // relation rows that drove the restore are the ones removed.
        QFilter deleteFilter = new QFilter("tbillid", "in", deleteIds).and("ttable", "=", tTable)
                .and("isdelete", "!=", "Y");
        DeleteServiceHelper.delete("sim_bill_inv_relation", deleteFilter.toArray());
        // Success is shown only after all saves and deletes have run without throwing. The commit
        // itself happens when rollback closes the transaction.
        that.getView().showSuccessNotification(ResManager.loadKDString("回退成功", "BillRollbackHelper_4", "imc-sim-common"));
    }

}

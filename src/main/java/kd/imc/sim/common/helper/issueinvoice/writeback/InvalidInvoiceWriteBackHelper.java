/*
 * Handles write-back after a VAT invoice is voided. The public entry takes a distributed lock for
 * the invoice and re-reads its stored status. Inside a required transaction it then either
 * restores the red-letter information record (sim_red_info) for a negative special invoice, or
 * hands the invoice to IssuedInvoiceWriteBackHelper.writeBack. The red-info path picks one of four
 * branches: an invalidation bill exists; write-back is disabled by configuration or there are no
 * relations; there is a single red-info target; or there are several targets. Helpers keep no
 * state: they change the DynamicObjects passed to them, which are then saved through
 * ImcSaveServiceHelper.
 */
package kd.imc.sim.common.helper.issueinvoice.writeback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.imc.bdm.common.enums.IssueStatusEnum;
import kd.imc.bdm.common.helper.BotpHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.UUID;
import kd.imc.sim.common.helper.BillHelper;
import kd.imc.sim.common.helper.BillRollbackHelper;
import kd.imc.sim.common.helper.ReOpenInvoiceHelper;

/**
 * 作废回写
 */
public class InvalidInvoiceWriteBackHelper extends AbstractIssueInvoiceWriteBackHelper {
    private static final Log LOG = LogFactory.getLog(InvalidInvoiceWriteBackHelper.class);

    /**
     * Returns without work when the lock is busy, when the stored status is already "6", or when a
     * non-negative-special invoice has a blank bill number. Exceptions raised inside the
     * transaction are logged and rolled back rather than passed to the caller.
     */
    public static void writeBack2OriginBillByInvalid(DynamicObject invoice) {
        // The key joins code and number with "_" and appends "invalid", e.g. code 011 and number
        // 123 give "011_123invalid", so void write-backs of the same invoice cannot overlap.
        String lockKey = invoice.getString("invoicecode") + "_" + invoice.getString("invoiceno") + "invalid";
        try (DLock lock = DLock.create(lockKey)) {
            // A caller that cannot get the lock within the try window skips the work. The
            // try-with-resources releases the lock on every exit path.
            if (!lock.tryLock(1)) {
                LOG.info(String.format("%s未获取到锁，当前正在作废回写", lockKey));
                return;
            }

            // 加锁后重新查询发票，判断发票是否已作废
            DynamicObject dbInvoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", "invoicestatus", new QFilter("id", "=", invoice.getPkValue()).toArray());
            // The passed invoice may be stale, so the status is read again after locking. Status
            // "6" is the case the log reports as already voided.
            if ("6".equals(dbInvoice.getString("invoicestatus"))) {
                LOG.info(String.format("发票代码：[%s],发票号码：[%s]已经作废，不需要再次回写开票申请单", invoice.getString("invoicecode"), invoice.getString("invoiceno")));
                return;
            }
            LOG.info(String.format("发票代码：[%s],发票号码：[%s]进行作废反写", invoice.getString("invoicecode"), invoice.getString("invoiceno")));

            // Both branches run in this transaction: markRollback in the catch undoes them
            // together. The finally still closes it on the blank-billno early return.
            TXHandle tx = TX.required();
            try {
                if (isNegativeSpecialInvoice(invoice)) {
                    redInfoValidWriteBack(invoice);
                } else {
                    String billNo = invoice.getString("billno");
                    if (StringUtils.isBlank(billNo)) {
                        LOG.info(String.format("发票代码：[%s],发票号码：[%s]单据编号为空，不进行反写", invoice.getString("invoicecode"), invoice.getString("invoiceno")));
                        return;
                    }
                    IssuedInvoiceWriteBackHelper.writeBack(invoice, invoice, true);
                }
            } catch (Exception e) {
                tx.markRollback();
                LOG.error("作废回写失败", e);
            } finally {
                tx.close();
            }
        }
    }

    /**
     * Finds the red-info by the invoice's code, number and organization, then its live
     * sim_bill_inv_relation rows whose tbillid is that record. It then decides how far to roll
     * back the original bills those rows point to through sbillid.
     */
    private static void redInfoValidWriteBack(DynamicObject invoice) {
        LOG.info(String.format("正在开始红字专票作废回写，发票代码%s，发票号码%s", invoice.getString("invoicecode"), invoice.getString("invoiceno")));
        DynamicObject redInfo = BusinessDataServiceHelper.loadSingle("sim_red_info", String.join(",", "status", "invoicecode", "invoiceno", "jqbh", "orderno", "infosource", "systemsource", "billno", "batchbelong", "infocode"),
                new QFilter("invoicecode", "=", invoice.getString("invoicecode"))
                        .and("invoiceno", "=", invoice.getString("invoiceno"))
                        .and("org", "=", DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")))
                        .toArray());
        // Without a matching red-info nothing is reset and no relation is touched.
        if (redInfo == null) {
            LOG.info(String.format("根据发票代码：[%s],发票号码：[%s]未找到对应的红字信息表， 不回写", invoice.getString("invoicecode"), invoice.getString("invoiceno")));
            return;
        }

        //查找作废红字信息与原始单据的关联关系
        DynamicObject[] relations = BusinessDataServiceHelper.load("sim_bill_inv_relation",
                String.join(",", "sbillid", "tbillid", "isdelete"),
                new QFilter("tbillid", "=", redInfo.getPkValue())
                        .and("isdelete", "!=", "Y")
                        .toArray());

        //查找作废单
        DynamicObject invalidBill = getInvalidBill(invoice);
        // An invalidation bill takes precedence over every branch below, and its handler does its
        // own original-bill write-back.
        if (invalidBill != null) {
            LOG.info(String.format("发票代码：[%s],发票号码：[%s]进行作废单反写", invoice.getString("invoicecode"), invoice.getString("invoiceno")));
            invalidBillWriteBack(invalidBill, redInfo, invoice, relations);
            return;
        }
        // 回写原始单发票代码发票号码
        if (relations.length != 0) {
            writeInvoiceCodeAndNo2OriginalBill(invoice, true, false);
        }

        // Uses the same flag pair (true, false) as the code and number write-back just above.
        boolean noWriteBack = isNoWriteBack(true, false, invoice);

        //根据配置不回写或关系表为空时，仅删除关系并还原红字信息
        if (noWriteBack || relations.length == 0) {
            LOG.info(String.format("发票代码：[%s],发票号码：[%s]根据配置不回写开票申请单或关系表为空",
                    invoice.getString("invoicecode"), invoice.getString("invoiceno")));
            if (relations.length != 0) {
                deleteRelate(relations);
            }
            if (noWriteBack) {
                modifyRedInfo(redInfo, true);
                // The relations are flagged deleted but still carry sbillid, so the source bills
                // can be loaded from them.
                DynamicObject[] originalBills = BusinessDataServiceHelper.load(Arrays.stream(relations).map(o -> o.getLong("sbillid")).toArray(), EntityMetadataCache.getDataEntityType("sim_original_bill"));
                for (DynamicObject originalBill : originalBills) {
                    BillHelper.clearRedInvoiceData(originalBill);
                }
                ImcSaveServiceHelper.update(originalBills);
            } else {
                modifyRedInfo(redInfo, false);
            }
            ImcSaveServiceHelper.save(redInfo);
            return;
        }
        // Collects every red-info linked to the same source bills. For example, relations to bills
        // A and B whose live rows point at R1, R1 and R2 give tBillIds {R1, R2} after distinct.
        DynamicObject[] waitInvoiceIdRelations = BusinessDataServiceHelper.load("sim_bill_inv_relation",
                "tbillid",
                new QFilter("sbillid", "in", Stream.of(relations).map(o -> o.getLong("sbillid")).toArray())
                        .and("isdelete", "!=", "Y")
                        .toArray());
        Object[] tBillIds = Stream.of(waitInvoiceIdRelations).map(o -> o.get("tbillid")).distinct().toArray();

        // The current red-info's own relations are still live here, so a single distinct id means
        // no other red-info shares these source bills.
        if (tBillIds.length == 1) {
            if ("6".equals(redInfo.getString("infosource"))) {
                //只存在一张红票且来源为6时，删除该红字信息
                DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("sim_red_info"), new Object[]{redInfo.getPkValue()});
            } else {
                //其他来源则还原该红字信息
                modifyRedInfo(redInfo, true);
                ImcSaveServiceHelper.save(redInfo);
            }
            deleteRelateAndWritebackBill(relations);
        } else {
            //多张红票时，其他红票对应的发票均已作废才回写原始单据
            DynamicObject[] redInfos = isRedInfoAllInvalid(redInfo, tBillIds);
            if (redInfos.length != 0) {
                for (DynamicObject info : redInfos) {
                    if (info.getPkValue().equals(redInfo.getPkValue())) {
                        modifyRedInfo(info, true);
                    } else {
                        clearSystemSource(info);
                    }
                }
                ImcSaveServiceHelper.save(redInfos);
                // Source bills shared by several red-infos are rolled back under the lock from
                // lockOriginalBillWriteBack, which is released in finally even if the rollback
                // throws.
                DLock dLock = lockOriginalBillWriteBack(invoice);
                try {
                    deleteRelateAndWritebackBill(relations);
                } finally {
                    dLock.unlock();
                }
            } else {
                //其他红票未全部作废，仅还原当前红字信息
                modifyRedInfo(redInfo, false);
                ImcSaveServiceHelper.save(redInfo);
            }
        }

    }

    /**
     * Resets the red-info without clearing its source and moves its new orderno to a
     * not-yet-issued invoice with the same infocode. It then writes code and number back to the
     * original bill, sets the invalidation bill's states, soft-deletes relations and issues the
     * re-open invoice.
     */
    private static void invalidBillWriteBack(DynamicObject invalidBill, DynamicObject redInfo, DynamicObject invoice, DynamicObject[] relations) {
        modifyRedInfo(redInfo, false);
        ImcSaveServiceHelper.save(redInfo);

        // 回写待开票的 orderno
        QFilter qFilter = new QFilter("infocode", "=", redInfo.getString("infocode"))
                .and("issuestatus", "!=", IssueStatusEnum.ok.getCode());
        DynamicObject waitInvoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", "orderno", qFilter.toArray());
        if (waitInvoice != null) {
            // Reads the orderno that modifyRedInfo just replaced with UUID.next(), so the waiting
            // invoice and the red-info end up sharing the fresh value.
            waitInvoice.set("orderno", redInfo.getString("orderno"));
            ImcSaveServiceHelper.update(waitInvoice);
        }

        // 回写原始单
        writeInvoiceCodeAndNo2OriginalBill(invoice, true, false);

        // 状态设置
        invalidBill.set("validstate", "2");
        invalidBill.set("confirmstate", "2");
        ImcSaveServiceHelper.update(invalidBill);

        // 关系删除（保留重开单的关系）
        qFilter = new QFilter("sbillid", "=", invalidBill.getPkValue()).and("relationtype", "=", "1");
        DynamicObject reOpenBill = BusinessDataServiceHelper.loadSingle("sim_bill_relation", "tbillid", qFilter.toArray());
        // With no re-open relation the id falls back to 0, so every relation whose sbillid is not
        // 0 gets deleted.
        long reOpenBillId = reOpenBill == null ? 0 : reOpenBill.getLong("tbillid");
        for (DynamicObject relation : relations) {
            // Only the relation whose source is the re-open bill stays live. With reOpenBillId 42,
            // a relation with sbillid 42 keeps its isdelete value.
            if (relation.getLong("sbillid") != reOpenBillId) {
                relation.set("isdelete", "Y");
            }
        }
        ImcSaveServiceHelper.update(relations);

        // 开具重开发票
        Map<String, DynamicObject> invalidBillMap = new HashMap<>();
        ReOpenInvoiceHelper.issueReOpenInvoice(invalidBill, invoice, invalidBillMap);
    }

    /**
     * The first rolled-back bill's systemsource chooses the save path for all of them. When
     * BotpHelper.isFromAr accepts it they are saved directly. Otherwise the "writebacksave"
     * operation runs on sim_original_bill, with a direct save as fallback when it reports failure
     * or throws.
     */
    private static void deleteRelateAndWritebackBill(DynamicObject[] relations) {
        deleteRelate(relations);
        List<DynamicObject> originalBills = new BillRollbackHelper().originalBillAllRollBack(Stream.of(relations).collect(Collectors.toList()));
        if (BotpHelper.isFromAr(originalBills.get(0).getString("systemsource"))) {
            ImcSaveServiceHelper.save(originalBills);
        } else {
            try {
                OperationResult operationResult = OperationServiceHelper.executeOperate("writebacksave", "sim_original_bill", originalBills.toArray(new DynamicObject[0]), null);
                if (!operationResult.isSuccess()) {
                    ImcSaveServiceHelper.save(originalBills);
                }
            } catch (Exception e) {
                LOG.error("调用苍穹保存操作异常", e);
                ImcSaveServiceHelper.save(originalBills);
            }
        }
    }

    /**
     * 关系删除
     *
     * @param relations 关系
     */
    private static void deleteRelate(DynamicObject[] relations) {
        // A soft delete: rows are flagged "Y" rather than removed, which is why the queries above
        // filter isdelete != "Y".
        for (DynamicObject relation : relations) {
            relation.set("isdelete", "Y");
        }
        ImcSaveServiceHelper.update(relations);
    }

    /**
     * 除当前红字信息外，其他红字信息对应的发票是否均已作废
     * @param redInfo 当前红字信息
     * @param tbillId 关系表 sim_bill_inv_relation 中的 tbillid
     * @return 均已作废时返回这些红字信息，否则返回空数组
     */
    private static DynamicObject[] isRedInfoAllInvalid(DynamicObject redInfo, Object[] tbillId) {
        // The current red-info is among the loaded records. It is skipped in the check but still
        // returned, so the caller can reset it with its source cleared while the others only get
        // clearSystemSource.
        DynamicObject[] redInfos = BusinessDataServiceHelper.load("sim_red_info",
                    String.join(",", "infosource", "systemsource", "infocode", "status", "invoicecode", "invoiceno", "orderno", "billno", "batchbelong", "jqbh"),
                    new QFilter("id", "in", tbillId)
                            .toArray());
        boolean isAllInvalid = true;
        for (DynamicObject info : redInfos) {
            // 排除自己
            if (!info.getPkValue().equals(redInfo.getPkValue())) {
                DynamicObject[] invoices = BusinessDataServiceHelper.load("sim_vatinvoice", "invoicestatus", new QFilter("infocode", "=", info.getString("infocode")).toArray());
                // A red-info whose infocode matches no invoice counts as fully voided, since
                // anyMatch on an empty array is false.
                if (Stream.of(invoices).anyMatch(i -> !"6".equals(i.getString("invoicestatus")))) {
                    isAllInvalid = false;
                    break;
                }
            }
        }
        return isAllInvalid ? redInfos : new DynamicObject[0];
    }

    /**
     * 还原红字信息
     *
     * @param isClearSystemSource 是否清空系统来源
     */
    private static void modifyRedInfo(DynamicObject redInfo, boolean isClearSystemSource) {
        // Each reset gives the record a fresh orderno from UUID.next(), so the old order number is
        // not carried over.
        redInfo.set("status", "3");
        redInfo.set("invoicecode", "");
        redInfo.set("invoiceno", "");
        redInfo.set("orderno", UUID.next());
        if (isClearSystemSource) {
            clearSystemSource(redInfo);
        }
    }

    /**
     * Called from modifyRedInfo and also directly for the other red-infos when several are rolled
     * back together.
     */
    private static void clearSystemSource(DynamicObject redInfo) {
        redInfo.set("infosource", "2");
        redInfo.set("systemsource", "");
        redInfo.set("billno", "");
        redInfo.set("batchbelong", "");
    }


}

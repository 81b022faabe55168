/*
 * Writes an issued, cancelled or red-flushed invoice back onto its source billing documents in
 * sim_original_bill. updateBillState is the main path. For each bill it copies invoice data,
 * recomputes validstate and confirmstate, refreshes combine data for closed bills and prorates
 * foreign-currency issued amounts. It then updates invoicestatus on the matching original bills
 * and persists the bills, either by a direct save or by the writebacksave operation. The invoice's
 * issuewritebackstatus is the shared state: checkNoWriteBack reads it to skip blank or
 * already-written invoices, and updateIssueWriteBackStatus sets it to "1" on each save path.
 * Further helpers find the blue invoice and relation rows behind a red invoice and take a
 * per-organization distributed lock.
 */
package kd.imc.sim.common.helper.issueinvoice.writeback;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dlock.DLock;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.imc.bdm.common.constant.OperationConstant;
import kd.imc.bdm.common.enums.CacheKeyEnum;
import kd.imc.bdm.common.helper.AllEleAuthHelper;
import kd.imc.bdm.common.helper.BotpHelper;
import kd.imc.bdm.common.helper.CurrencyHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.GBKUtils;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.sim.common.helper.BillHelper;
import kd.imc.sim.common.utils.MathUtils;

/**
 * Holds only static members in the code shown. The protected field below is reachable by
 * subclasses, and the package-private helpers by classes in the same package.
 */
public abstract  class AbstractIssueInvoiceWriteBackHelper {

    /**
     * Protected comma-joined select list that mixes bill header fields (states, totals, foreign
     * and main issued sums) with item-line fields (issued amounts, from-currency figures, combine
     * data), so a bill loaded with it carries everything the methods below read and set.
     */
    protected static final String writeback_fields = String.join(",", "validstate", "confirmstate", "invoicetype", "closestatus",
            "billproperties", "billno", "hsbz", "systemsource", "billstatus", "billsourcetype", "fromcurr", "infocode",
            "invoicecode", "invoiceno", "issuetime", "invoicestatus", "invoicedamount", "invoicedtax", "invoicedtotalamount",
            "totaltax", "totalamount", "invoiceamount", "confirmamount", "maintaxdeviation",
            "foreignissuedamount", "foreignissuedtax", "foreignissuedtotalamount", "mainissuedamount", "mainissuedtax",
            "surplusamount", "surplustax", "remainvalidamount", "remainvalidtax", "remainvalidnum", "taxamount",
            "amount", "tax", "num", "issuedamount", "issuedtax", "issuedtotaltaxamount", "issuednum",
            "oriissuednum", "orinum", "modelnumrate", "rowtype", "taxdeviation", "amountdeviation", "gift",
            "zeropushflag", "fromissuedamount", "fromissuedtax", "fromissuedtaxamount", "fromamount", "fromtax", "fromtaxamount",
            "fromtaxdeviation", "combinelocalamount", "combineamount", "combinenum", "iselepaper");

    private static final Log LOG = LogFactory.getLog(AbstractIssueInvoiceWriteBackHelper.class);




    /**
     * 判断是否存在不需要开票回写插件
     *
     * @param invoice 发票
     * @param isCancel  是否是作废
     * @param isRedPush 是否是红冲作废
     * @return true则是不需要走插件
     */
    static boolean isNoWriteBack(boolean isCancel, boolean isRedPush, DynamicObject invoice) {
        // With both flags false the result is false; otherwise the invoice's systemsource is
        // looked up in the cancel list or the red-flush list, matching the flag that is set.
        return (isCancel && getNoWriteBackSourceList(true).contains(invoice.getString("systemsource")))
                || (isRedPush && getNoWriteBackSourceList(false).contains(invoice.getString("systemsource")));
    }

    private static List<String> getNoWriteBackSourceList(boolean isCancel) {
        // A fresh list is built on every call from two fixed source codes plus the config entry
        // chosen by the flag.
        String value = ImcConfigUtil.getValue(isCancel ? CacheKeyEnum.SIM_WRITEBACK_CONFIG_CANCEL :
                CacheKeyEnum.SIM_WRITEBACK_CONFIG_REDPUSH);
        // 固定不回写的来源系统，另加配置中逗号分隔的来源系统
        List<String> sourceList = new ArrayList<>(10);
        sourceList.add("YNZY_TOBACCO");
        sourceList.add("KINGDEE_FI");
        if (StringUtils.isNotBlank(value)) {
            // The value is split on bare commas with no trimming, so "A,B" adds "A" and "B", while
            // spaces around a name stay part of its entry.
            sourceList.addAll(Arrays.asList(value.split(",")));
        }
        return sourceList;
    }

    /**
     * 判断是否已经回写过；（防重回写）
     * @param invoice 发票主信息
     * @return true则是已经回写过
     */
    public static boolean checkNoWriteBack(DynamicObject invoice) {
        // A blank status is logged as old data and returns true, so the caller skips writeback for
        // it.
        if (StringUtils.isBlank(invoice.getString("issuewritebackstatus"))) {
            LOG.info(String.format("发票代码：[%s],发票号码：[%s]开票反写状态为空, 是旧数据，此次不反写", invoice.getString("invoicecode"),
                    invoice.getString("invoiceno")));
            return true;
        }
        // Status "1" is what updateIssueWriteBackStatus stores after the direct save, the
        // successful operation and the failed operation alike, so any invoice processed once stops
        // here on a repeat call.
        if ("1".equals(invoice.getString("issuewritebackstatus"))) {
            LOG.info(String.format("发票代码：[%s],发票号码：[%s]开票反写成功，此次不反写", invoice.getString("invoicecode"),
                    invoice.getString("invoiceno")));
            return true;
        }
        // Any other non-blank status falls through to false and allows writeback; the guard only
        // avoids building the message when info logging is off.
        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("发票代码：[%s],发票号码：[%s]进行开票反写", invoice.getString("invoicecode"),
                    invoice.getString("invoiceno")));
        }
        return false;
    }

    /**
     * 金额不大于0的发票，判断是否是专票、全电发票或电子纸票
     */
    static boolean isNegativeSpecialInvoice(DynamicObject invoice) {
        // Positive amounts return false at once; zero and negative amounts go on to the type test.
        if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) > 0) {
            return false;
        }
        String invoiceType = invoice.getString("invoicetype");
        // Any one of three checks is enough: the special VAT type, the fully electronic type or
        // the iselepaper flag.
        return InvoiceUtils.isSpecialInvoice(invoiceType) || InvoiceUtils.isAllEInvoice(invoiceType)
                || AllEleAuthHelper.isElePaper(invoice.getString("iselepaper"));
    }

    /**
     * 获取查找需要作废的原始单据
     */
    static DynamicObject getInvalidBill(DynamicObject invoice) {
        // The match is on code and number restricted to billsourcetype "C", and only the four
        // state fields are loaded, so the returned object carries no other properties.
        QFilter qFilter = new QFilter("invoicecode", "=", invoice.getString("invoicecode"))
                .and("invoiceno", "=", invoice.getString("invoiceno"))
                .and("billsourcetype", "=", "C");
        return BusinessDataServiceHelper.loadSingle("sim_original_bill",
                String.join(",", "validstate", "confirmstate", "billstatus", "billsourcetype"), qFilter.toArray());
    }

    /**
     * 开票单据开票金额、开票税额增加
     */
    static void writeBillIssued(DynamicObject bill, BigDecimal amount, BigDecimal tax) {
        // Issued fields grow by exactly what the surplus fields shrink by, so mainissued plus
        // surplus stays constant; e.g. surplus 100/13 with amount 40 and tax 5.2 gives surplus
        // 60/7.8. Negative arguments move the values back.
        bill.set("mainissuedamount", bill.getBigDecimal("mainissuedamount").add(amount));
        bill.set("mainissuedtax", bill.getBigDecimal("mainissuedtax").add(tax));
        bill.set("surplusamount", bill.getBigDecimal("surplusamount").subtract(amount));
        bill.set("surplustax", bill.getBigDecimal("surplustax").subtract(tax));
    }

    /**
     * 根据发票信息修改单据状态
     * @param bills 开票单据
     * @param invoice 发票
     * @param isValid 是否是作废
     * @param isRedPush 是否是红冲作废
     */
    static void updateBillState(DynamicObject[] bills, DynamicObject invoice, boolean isValid, boolean isRedPush) {
        // Every bill is changed in memory before anything is saved, so both save paths below
        // persist the whole set together.
        for (DynamicObject bill : bills) {
            // Only bills that BillHelper.isRedInfo accepts get the invoice's infocode appended.
            writeInfoCode2OriginalBill(bill, invoice);
            if (!isValid && !isRedPush) {
                // Only a plain issue copies the invoice number and totals onto the bill; cancel
                // and red flush leave these fields as they are.
                issueInvoiceWriteInvoiceCode(bill, invoice);
            }
            // 修改作废状态
            updateValidAndConfirmState(bill, invoice, isValid, isRedPush);
            // 关闭状态的单据需要保存最新的组合信息
            updateCombineDataIfBillClosed(bills);
            // 选择外币需要回写外币开票金额
            foreignCurrencyWriteBack(bill);
        }
        //更新原始票据
        writeInvoiceCodeAndNo2OriginalBill(invoice, isValid, isRedPush);

        // 非AR来源且未配置关闭保存操作的数据走保存操作，其余直接保存
        if (BotpHelper.isFromAr(bills[0].getString("systemsource"))
                || ("no").equals(ImcConfigUtil.getValue("sim_writeback_config", "use_save_operate"))) {
            // Chosen for the whole array by bills[0]'s systemsource or by use_save_operate "no",
            // so bills must be non-empty. The status is set to "1" first, then the bills are saved
            // without the writebacksave operation.
            updateIssueWriteBackStatus(invoice, "1", "");
            ImcSaveServiceHelper.save(bills);
        } else {
            // A failure result or any thrown exception is routed to updateOriginalBill together
            // with a message.
            try {
                // 保存操作
                OperationResult operationResult = OperationServiceHelper.executeOperate("writebacksave",
                        "sim_original_bill", bills, null);
                if (operationResult.isSuccess()) {
                    updateIssueWriteBackStatus(invoice, "1", "");
                } else {
                    // A failed operation still leads to a direct save and status "1", and the
                    // error text is kept as the reason.
                    updateOriginalBill(bills, invoice, OperationConstant.getErrorMsg(operationResult));
                }
            } catch (Exception e) {
                LOG.error(String.format("发票代码：[%s],发票号码：[%s]反写调用苍穹保存操作异常",
                        invoice.getString("invoicecode"), invoice.getString("invoiceno")), e);
                updateOriginalBill(bills, invoice, "调用苍穹保存操作异常");
            }
        }
    }

    private static void issueInvoiceWriteInvoiceCode(DynamicObject bill, DynamicObject invoice) {
        // The invoice totals land in differently named bill fields: totalamount to
        // invoicedtotalamount, totaltax to invoicedtax and invoiceamount to invoicedamount.
        bill.set("invoicecode", invoice.get("invoicecode"));
        bill.set("invoiceno", invoice.get("invoiceno"));
        bill.set("issuetime", invoice.get("issuetime"));
        bill.set("invoicestatus", invoice.get("invoicestatus"));
        bill.set("invoicedtotalamount", invoice.get("totalamount"));
        bill.set("invoicedtax", invoice.get("totaltax"));
        bill.set("invoicedamount", invoice.get("invoiceamount"));
    }


    /**
     * 红字单据需要把发票的信息编号回写到单据的信息编号中，多个以逗号分隔
     */
    static void writeInfoCode2OriginalBill(DynamicObject bill, DynamicObject invoice) {
        if (BillHelper.isRedInfo(bill)) {
            String oriInfoCode = bill.getString("infocode");
            String currentInfoCode = invoice.getString("infocode");
            if (StringUtils.isBlank(oriInfoCode)) {
                oriInfoCode = currentInfoCode;
            } else {
                // 防止重复回写
                if (!oriInfoCode.contains(currentInfoCode)) {
                    // The code is appended only if it is not already a substring; e.g. "A1" plus
                    // "B2" gives "A1,B2", and a second run with "B2" leaves it unchanged.
                    oriInfoCode = oriInfoCode + "," + currentInfoCode;
                }
            }
            bill.set("infocode", oriInfoCode);
        }
    }


    /**
     * 回写原始票据的票据状态
     * 1. 作废：按发票代码号码更新原始票据
     * 2. 红冲：按原蓝票代码号码更新原始票据
     * 3. 开票：还原原蓝票的票据状态
     */
    static void writeInvoiceCodeAndNo2OriginalBill(DynamicObject invoice, boolean isValid, boolean isRedPush) {
        // Exceptions are logged and swallowed, so a failure here never prevents updateBillState
        // from saving the bills afterwards.
        try {
            // A plain issue touches no record by this invoice's own number; only a red invoice's
            // blue original is set to "3", inside setOriginalInvoiceStatus.
            if (!isValid && !isRedPush) {
                setOriginalInvoiceStatus(invoice, false);
                return;
            }
            QFilter qFilter;
            // 作废动作，需要回写对应的发票代码发票号码的票据为已作废
            if (isValid) {
                qFilter = new QFilter("invoicecode", "=", invoice.getString("invoicecode"))
                        .and("invoiceno", "=", invoice.getString("invoiceno"));
            } else {
                // 红冲：按原蓝票的发票代码号码查询
                qFilter = new QFilter("invoicecode", "=", invoice.getString("originalinvoicecode"))
                        .and("invoiceno", "=", invoice.getString("originalinvoiceno"));
            }
            // Only invoicestatus is loaded because it is the only field changed before saving.
            DynamicObject[] originalBills = BusinessDataServiceHelper.load("sim_original_bill", "invoicestatus",
                    qFilter.toArray());
            // 更新票据状态
            for (DynamicObject originalBill : originalBills) {
                // A cancel marks the invoice's own records "6", and a red flush marks the blue
                // original's records "3".
                if (isValid) {
                    originalBill.set("invoicestatus", "6");
                } else {
                    originalBill.set("invoicestatus", "3");
                }
            }
            ImcSaveServiceHelper.save(originalBills);
            // 作废的是红票时，还原原蓝票的票据状态
            if (isValid) {
                // After a cancel, a red invoice's blue original goes back to "0"; a blue invoice
                // returns early there because its amount is positive.
                setOriginalInvoiceStatus(invoice, true);
            }
        } catch (Exception e) {
            LOG.error("发票代码号码回写开票申请单失败", e);
        }
    }



    /**
     * Sets invoicestatus on each sim_original_bill matching the red invoice's originalinvoicecode
     * and originalinvoiceno, to "0" when isValid (the red invoice was cancelled) and to "3"
     * otherwise (the red invoice was issued). Invoices with a positive amount are skipped.
     */
    static void setOriginalInvoiceStatus(DynamicObject invoice, boolean isValid) {
        // 仅处理红票（金额不大于0）
        if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) > 0) {
            return;
        }
        String originalInvoiceCode = invoice.getString("originalinvoicecode");
        String originalInvoiceNo = invoice.getString("originalinvoiceno");
        // Returns only when both values are blank; if just one is present, the query still runs
        // and compares the blank field.
        if (StringUtils.isBlank(originalInvoiceCode) && StringUtils.isBlank(originalInvoiceNo)) {
            return;
        }
        QFilter qFilter = new QFilter("invoicecode", "=", originalInvoiceCode)
                .and("invoiceno", "=", originalInvoiceNo);
        DynamicObject[] originalBills = BusinessDataServiceHelper.load("sim_original_bill", "invoicestatus",
                qFilter.toArray());
        // 更新票据状态
        for (DynamicObject originalBill : originalBills) {
            originalBill.set("invoicestatus", isValid ? "0" : "3");
        }
        ImcSaveServiceHelper.save(originalBills);
    }



    /**
     * 更新开票状态,准备更新原始票据状态
     */
    private static void updateValidAndConfirmState(DynamicObject bill, DynamicObject invoice, boolean isValid, boolean isRedPush) {
        // 走反写插件跳过状态更新
        if (isNoWriteBack(isValid, isRedPush, invoice)) {
            // Listed sources skip both state updates here, yet the other steps in updateBillState
            // still run for them.
            return;
        }
        // 1、更新作废状态
        BigDecimal surplusAmount = bill.getBigDecimal("surplusamount");
        BigDecimal surplustax = bill.getBigDecimal("surplustax");
        // 剩余金额及剩余金额与税额之和都不为0时状态为0，否则为2
        if (surplusAmount.compareTo(BigDecimal.ZERO) != 0 && surplusAmount.add(surplustax).compareTo(BigDecimal.ZERO) != 0) {
            // "0" needs the surplus amount to be non-zero and the surplus amount plus tax to be
            // non-zero; e.g. surplus 0 with tax 3 gives "2", and surplus 10 with tax -10 also
            // gives "2".
            bill.set("validstate", "0");
        } else {
            bill.set("validstate", "2");
        }

        // 2、更新确认状态（非作废和红冲时不需要修改状态）
        if (!isValid && !isRedPush) {
            // A plain issue stops after the valid state and leaves confirmstate untouched.
            return;
        }
        BigDecimal confirmAmount = bill.getBigDecimal("confirmamount");
        // A zero confirmed amount gives "0"; otherwise the amount is compared with the bill total
        // that hsbz selects.
        if (confirmAmount.compareTo(BigDecimal.ZERO) == 0) {
            bill.set("confirmstate", "0");
        } else {
            // With hsbz "1" the tax-inclusive totalamount is compared, otherwise the tax-exclusive
            // invoiceamount; e.g. totalamount 113 and confirmamount 113 gives "2", while
            // confirmamount 50 gives "1".
            boolean isTax = "1".equals(bill.getString("hsbz"));
            if ((isTax && bill.getBigDecimal("totalamount").compareTo(confirmAmount) == 0) ||
                    (!isTax && bill.getBigDecimal("invoiceamount").compareTo(confirmAmount) == 0)) {
                bill.set("confirmstate", "2");
            } else {
                bill.set("confirmstate", "1");
            }
        }
    }


    /**
     * 原始单据是关闭状态时，重新计算组合数据
     */
    private static void updateCombineDataIfBillClosed(DynamicObject[] bills) {
        // Walks the whole array it is given, and closestatus "1" triggers
        // BotpHelper.calBillCombineData for that bill.
        for (DynamicObject bill : bills) {
            String closeStatus = bill.getString("closestatus");
            // 关闭状态的单据需要保存最新的组合信息
            if ("1".equals(closeStatus)) {
                BotpHelper.calBillCombineData(bill);
            }
        }
    }


    /**
     * 外币反写开票金额
     */
    private static void foreignCurrencyWriteBack(DynamicObject bill) {
        DynamicObject fromCurr = bill.getDynamicObject("fromcurr");
        // Only bills whose fromcurr passes CurrencyHelper.isFrom are processed; the others keep
        // their foreign fields unchanged.
        if (!CurrencyHelper.isFrom(fromCurr)) {
            return;
        }
        DynamicObjectCollection items = bill.getDynamicObjectCollection("sim_original_bill_item");
        BigDecimal sumFromAmount = BigDecimal.ZERO;
        BigDecimal sumFromTax = BigDecimal.ZERO;
        // 按行反写外币
        for (DynamicObject item : items) {
            BigDecimal issuedAmount = item.getBigDecimal("issuedamount");
            BigDecimal issuedTax = item.getBigDecimal("issuedtax");
            BigDecimal amount = item.getBigDecimal("amount");
            BigDecimal tax = item.getBigDecimal("tax");

            // 本币已全部开具时，外币开票金额直接取外币金额
            if (issuedAmount.compareTo(amount) == 0) {
                // A fully issued line copies the foreign figures exactly, so no rounding from the
                // ratio is applied to it.
                item.set("fromissuedamount", item.get("fromamount"));
                item.set("fromissuedtax", item.get("fromtax"));
                item.set("fromissuedtaxamount", item.get("fromtaxamount"));
            } else {
                // 按本币开票比例折算外币开票金额
                BigDecimal fromAmount = item.getBigDecimal("fromamount");
                // The ratio is computed to 100 decimal places, then multiplied and rounded half-up
                // to the currency's amtprecision; e.g. amount 300, issued 100, fromamount 45.00
                // and precision 2 gives 15.00.
                BigDecimal fromIssueAmount = fromAmount.multiply(issuedAmount.divide(amount, 100, RoundingMode.HALF_UP))
                        .setScale(fromCurr.getInt("amtprecision"), RoundingMode.HALF_UP);
                item.set("fromissuedamount", fromIssueAmount);
                BigDecimal fromIssueTax;
                // 防止出现商品行无税额，而仅存在金额的情况
                if (MathUtils.isNullOrZero(tax)) {
                    // A null or zero tax skips the division by tax and gives a foreign issued tax
                    // of 0.
                    fromIssueTax = BigDecimal.ZERO;
                } else {
                    BigDecimal fromTax = item.getBigDecimal("fromtax");
                    fromIssueTax = fromTax.multiply(issuedTax.divide(tax, 100, RoundingMode.HALF_UP))
                            .setScale(fromCurr.getInt("amtprecision"), RoundingMode.HALF_UP);
                }
                item.set("fromissuedtax", fromIssueTax);
                // The line total is the sum of the two rounded parts rather than a separately
                // prorated fromtaxamount.
                item.set("fromissuedtaxamount", item.getBigDecimal("fromissuedamount").add(item.getBigDecimal("fromissuedtax")));
            }
            // The sums read back the values just written, so lines from both branches feed the
            // header totals.
            sumFromAmount = sumFromAmount.add(item.getBigDecimal("fromissuedamount"));
            sumFromTax = sumFromTax.add(item.getBigDecimal("fromissuedtax"));
        }

        // 保存汇总值
        bill.set("foreignissuedamount", sumFromAmount);
        bill.set("foreignissuedtax", sumFromTax);
        bill.set("foreignissuedtotalamount", sumFromAmount.add(sumFromTax));
    }




    /**
     * Records the status and reason on the invoice and persists it through
     * ImcSaveServiceHelper.update; checkNoWriteBack reads the same status later.
     */
    static void updateIssueWriteBackStatus(DynamicObject invoice, String writebackStatus, String writebackReason) {
        invoice.set("issuewritebackstatus", writebackStatus);
        invoice.set("issuewritebackreason", writebackReason);
        ImcSaveServiceHelper.update(invoice);
    }


    static void updateOriginalBill(DynamicObject[] bills, DynamicObject invoice, String errMsg) {
        // The bills are saved directly first, so their in-memory writeback changes persist
        // although the operation did not succeed.
        ImcSaveServiceHelper.save(bills);

        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("发票代码：[%s],发票号码：[%s]进行反写，调用苍穹保存操作异常，异常信息[%s]",
                    invoice.getString("invoicecode"), invoice.getString("invoiceno"), errMsg));
        }
        // The reason is shortened with GBKUtils.cutGBKString to a limit of 60, and the status is
        // still "1", so checkNoWriteBack skips this invoice on the next run.
        updateIssueWriteBackStatus(invoice, "1", GBKUtils.cutGBKString(errMsg, 60));
    }


    /**
     * 获取红蓝发票关联多条业务数据
     */
    static DynamicObject[] getRedInfoRelation(DynamicObject red) {
        //获取对应的蓝票信息
        DynamicObject blueInvoice = getBlueInvoiceByRed(red);
        // With no matching blue invoice an empty array is returned, so callers iterate over
        // nothing.
        if (null == blueInvoice) {
            if (LOG.isInfoEnabled()) {
                LOG.info(String.format("发票代码：[%s],发票号码：[%s]未找到对应蓝票信息，红冲操作不回写开票申请单",
                        red.getString("invoicecode"), red.getString("invoiceno")));
            }
            return new DynamicObject[0];
        }
        // 红票红冲发票面额小于蓝票面额，部分红冲，（即使作废也不更新）
        if (red.getBigDecimal("invoiceamount").abs().compareTo(blueInvoice.getBigDecimal("invoiceamount")) < 0) {
            // A red amount whose absolute value is below the blue amount counts as a partial
            // flush; e.g. red -40 against blue 100 returns none, while red -100 goes on to the
            // relations.
            if (LOG.isInfoEnabled()) {
                LOG.info(String.format("发票代码：[%s],发票号码：[%s]部分红冲作废，不回写开票申请单",
                        red.getString("invoicecode"), red.getString("invoiceno")));
            }
            return new DynamicObject[0];
        }
        // 蓝票关联多条业务数据
        return getRelationsByTBillId(blueInvoice.getPkValue());
    }


    /**
     * 根据红票信息查找蓝票信息
     *
     * @param invoiceOrRedInfo 发票或红字申请单
     * @return 蓝票主信息
     */
    static DynamicObject getBlueInvoiceByRed(DynamicObject invoiceOrRedInfo) {
        // Only id and invoiceamount are loaded, which are the two fields getRedInfoRelation reads.
        QFilter qFilter = new QFilter("invoicecode", "=", invoiceOrRedInfo.getString("originalinvoicecode"))
                .and("invoiceno", "=", invoiceOrRedInfo.getString("originalinvoiceno"));
        return BusinessDataServiceHelper.loadSingle("sim_vatinvoice", String.join(",", "id", "invoiceamount"), qFilter.toArray());
    }


    /**
     * 获取发票关联单据数据
     *
     * @param invoiceId 发票关联的源单id,蓝票id
     * @return 开票业务单据关联的开票单据数据
     */
    static DynamicObject[] getRelationsByTBillId(Object invoiceId) {
        // Loads every property of the relation rows whose tbillid is the given id, leaving out
        // rows whose isdelete is "Y".
        return BusinessDataServiceHelper.load("sim_bill_inv_relation",
                PropertieUtil.getAllPropertiesSplitByComma("sim_bill_inv_relation"),
                new QFilter("tbillid", "=", invoiceId)
                        .and("isdelete", "!=", "Y").toArray());
    }


    /**
     * 按组织加锁，防止并发反写原始单据
     */
    static DLock lockOriginalBillWriteBack(DynamicObject invoice) {
        // There is one key per orgid, so write-backs for invoices of the same organization run one
        // at a time, while different organizations proceed in parallel.
        String lockKey = "writebackOriginal_" + DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid"));
        DLock lock = DLock.create(lockKey, "writebackOriginal_" + lockKey);
        // Blocks until the lock is acquired; the caller owns the returned lock and is responsible
        // for releasing it.
        lock.lock();
        return lock;
    }

}

/*
 * Provides static helpers for invoice bills. These helpers test whether a bill's blue-invoice and
 * red fields are filled, trace "down" from original bills to invoices, red info sheets and red
 * confirmation bills, and trace "up" from those back to original bills. They also clear workbench
 * cache entries, read a configured bill status, and check that items with goods codes carry the
 * invoice remark they need. Down-tracing starts in nextQuery: commonNextQuery, matchBillTrackDown,
 * invoiceQuery, redInfoQuery and redConfirmQuery all add ids into the same caller-created Sets,
 * and each non-empty Set then opens one tracking list. Up-tracing starts in trackup, which gathers
 * bill numbers and ids into Sets, maps them through relation tables to source bill ids and opens
 * the matching lists. The remark checks hand each non-blank goods code to
 * BillSpecialGoodsRemarkCheckHelper and fold the failures into one ErrorMsgDTO.
 */
package kd.imc.sim.common.helper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.constant.BillRelateInvoicesConstant;
import kd.imc.bdm.common.constant.BillStatusEnum;
import kd.imc.bdm.common.constant.ImcPermItemEnum;
import kd.imc.bdm.common.constant.table.RedInfoConstant;
import kd.imc.bdm.common.enums.CacheKeyEnum;
import kd.imc.bdm.common.enums.IssueStatusEnum;
import kd.imc.bdm.common.helper.AllEleAuthHelper;
import kd.imc.bdm.common.helper.BotpHelper;
import kd.imc.bdm.common.helper.EquipmentHelper;
import kd.imc.bdm.common.helper.OrgHelper;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.InvoiceQueryUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.sim.common.utils.ViewUtil;
import kd.imc.sim.common.dto.ErrorMsgDTO;
import kd.imc.sim.common.utils.InvoiceQFilterUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 单据工具类
 */
public class BillHelper {

    /**
     * Decides from the bill's own fields whether a blue invoice reference is present.
     * All-electronic types branch on salerorbuyer, non-electronic-paper special invoices branch on
     * applicant, and every other type needs both blueinvoicecode and blueinvoiceno. Example:
     * all-electronic, salerorbuyer "0", blank infocode, blueinvoiceno "123" and an
     * originalissuetime set gives true. The same bill with salerorbuyer "1" gives false, because
     * only infocode counts for that party.
     */
    public static boolean isFilledBlue(DynamicObject obj) {

        String blueinvoicecode = obj.getString("blueinvoicecode");
        String blueinvoiceno = obj.getString("blueinvoiceno");
        Object blueIssueTime = obj.get("originalissuetime");
        String infocode = obj.getString("infocode");
        String invoiceType = obj.getString("invoicetype");
        String salerorbuyer = obj.getString("salerorbuyer");

        // In this branch only blueinvoiceno and originalissuetime are consulted; blueinvoicecode
        // plays no part.
        if (InvoiceUtils.isAllEInvoice(invoiceType)) {
            if ("0".equals(salerorbuyer)) {
                return StringUtils.isNotBlank(infocode) || (StringUtils.isNotBlank(blueinvoiceno) && blueIssueTime != null);
            } else if (StringUtils.isNotBlank(salerorbuyer)) {
                return StringUtils.isNotBlank(infocode);
            } else {
                // A blank salerorbuyer means neither party applies, so the bill counts as not
                // filled even if infocode is set.
                return false;
            }
        } else {
            String applicant = obj.getString("applicant");
            // Only special invoices that AllEleAuthHelper does not mark as electronic-paper use
            // the applicant rules; electronic-paper special invoices fall to the plain
            // code-and-number rule below.
            if (InvoiceUtils.isSpecialInvoice(invoiceType) && !AllEleAuthHelper.isElePaper(obj.getString("iselepaper"))) {
                if (RedInfoConstant.ApplicantEnum.SALER.getCode().equals(applicant)) {
                    // For the SALER applicant, an infocode alone is enough; without it, all three
                    // blue fields (code, number, issue time) must be present.
                    return StringUtils.isNotBlank(infocode) || (StringUtils.isNotBlank(blueinvoicecode) && StringUtils.isNotBlank(blueinvoiceno) && blueIssueTime != null);
                } else if (StringUtils.isNotBlank(applicant)) {
                    return StringUtils.isNotBlank(infocode);
                } else {
                    return false;
                }
            } else {
                // Here infocode and issue time are ignored: a blank code or a blank number makes
                // the result false.
                return StringUtils.isNotBlank(blueinvoicecode) && StringUtils.isNotBlank(blueinvoiceno);
            }
        }
    }

    /**
     * Returns true only when all three conditions hold: totalamount strictly below zero, a special
     * invoice type, and not electronic-paper. A total of exactly zero gives false.
     */
    public static boolean isRedInfo(DynamicObject obj) {

        BigDecimal totalamount = obj.getBigDecimal("totalamount");
        String invoiceType = obj.getString("invoicetype");

        return totalamount.compareTo(new BigDecimal(0)) < 0
                && InvoiceUtils.isSpecialInvoice(invoiceType) && !AllEleAuthHelper.isElePaper(obj.get("iselepaper"));
    }

    /**
     * Entry point for down-tracing from selected original bills. It loads the four fields needed
     * and splits the bills on billsourcetype "C". It then tries the regular path first and the "C"
     * path second, and shows the "no related data" tip only when neither path found anything.
     */
    public static void nextQuery(AbstractFormPlugin that, Object[] primaryKeyValues) {
        DynamicObject[] originalBills = BusinessDataServiceHelper.load(
                "sim_original_bill",
                String.join(",",
                        "billsourcetype",
                        "invoicecode",
                        "invoiceno",
                        "matchstatus"),
                new QFilter("id", "in", primaryKeyValues).toArray());
        // Both lists are sized to the full selection, because either one may end up holding every
        // bill.
        List<DynamicObject> invalidBills = new ArrayList<>(originalBills.length);
        List<DynamicObject> otherBills = new ArrayList<>(originalBills.length);
        for (DynamicObject originalBill : originalBills) {
            if ("C".equals(originalBill.getString("billsourcetype"))) {
                invalidBills.add(originalBill);
            } else {
                otherBills.add(originalBill);
            }
        }
        // The non-short-circuit & runs both paths, so "C" bills in a mixed selection are traced
        // too.
        if (!commonNextQuery(that, otherBills) & !invalidNextQuery(that, invalidBills)) {
            that.getView().showTipNotification(ResManager.loadKDString("没有关联数据", "BillHelper_0", "imc-sim-common"));
        }
    }

    /**
     * 作废发票下查
     */
    private static boolean invalidNextQuery(AbstractFormPlugin that, List<DynamicObject> invalidBills) {
        // Returning false on an empty list lets nextQuery go on to its tip instead of opening an
        // empty list.
        if (CollectionUtils.isEmpty(invalidBills)) {
            return false;
        }
        //查询符合作废条件的发票
        QFilter qFilter = InvoiceQueryUtil.createFilterByInvoiceNos(invalidBills);
        // Loads only primary keys (empty field list), since the ids are all that is handed to the
        // tracking list.
        DynamicObject[] invoices = BusinessDataServiceHelper.load("sim_vatinvoice", "", qFilter.toArray());
        if (invoices.length == 0) {
            return false;
        }
        //跳转发票下查列表
        ViewUtil.openTrackListPage(that, "sim_invoice_valid_list", Stream.of(invoices).map(DataEntityBase::getPkValue).collect(Collectors.toList()));
        // true tells nextQuery that a list was opened, which suppresses the no-data tip.
        return true;
    }

    /**
     * 非作废单据下查
     */
    private static boolean commonNextQuery(AbstractFormPlugin that, List<DynamicObject> otherBills) {
        // Nothing was selected for this path, so it reports no data without querying.
        if (CollectionUtils.isEmpty(otherBills)) {
            return false;
        }
        //勾选匹配中单据
        List<Object> matchBillIds = new ArrayList<>(otherBills.size());
        // Bills with matchstatus "1" or "-1" are traced through the match-bill relation chain. All
        // others are traced through sim_bill_inv_relation and add-invoice records.
        List<Object> commonBillIds = new ArrayList<>(otherBills.size());
        for (DynamicObject otherBill : otherBills) {
            String matchStatus = otherBill.getString("matchstatus");
            // matchstatus is compared as text, so a null or any other value sends the bill to the
            // regular path.
            if ("1".equals(matchStatus) || "-1".equals(matchStatus)) {
                matchBillIds.add(otherBill.getPkValue());
            } else {
                commonBillIds.add(otherBill.getPkValue());
            }
        }
        // The four Sets are shared with the query helpers, which add into them. Being Sets, they
        // drop an id that is reached along more than one route.
        Set<Object> successInvIds = new HashSet<>(otherBills.size());
        Set<Object> unSuccessInvIds = new HashSet<>(otherBills.size());
        Set<Object> redInfoIds = new HashSet<>(otherBills.size());
        Set<Object> redConfirmBillIds = new HashSet<>(otherBills.size());
        Set<Object> botpTBillIds = new HashSet<>();
        //匹配中单据追溯下查
        if (!CollectionUtils.isEmpty(matchBillIds)) {
            // Fills successInvIds, unSuccessInvIds and redConfirmBillIds from the matched bills.
            matchBillTrackDown(matchBillIds, successInvIds, unSuccessInvIds, redConfirmBillIds);
        }
        //非匹配中单据追溯下查
        if (!CollectionUtils.isEmpty(commonBillIds)) {
            // Reads the relation rows for the regular bills by sbillid. Only tbillno is used
            // afterwards, so the targets are looked up by bill number, not by tbillid.
            DynamicObjectCollection relations = QueryServiceHelper.query("sim_bill_inv_relation",
                    String.join(",", "tbillid", "ttable", "tbillno"),
                    OrgHelper.getIdFilter(commonBillIds, "sbillid").toArray());
            // Rows with a blank tbillno are dropped because they cannot form a billno filter; if
            // none remain, the three number-based queries are skipped.
            List<DynamicObject> list = relations.stream().filter(relation -> StringUtils.isNotBlank(relation.getString("tbillno")))
                    .collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(list)) {
                // One distinct-number filter on billno is reused for invoices, red info sheets and
                // red confirmation bills, because all three carry billno.
                List<String> billNos = list.stream()
                        .map(o -> o.getString("tbillno")).distinct().collect(Collectors.toList());
                QFilter qFilter = OrgHelper.getIdFilter(billNos, "billno");
                //发票下查
                invoiceQuery(qFilter, successInvIds, unSuccessInvIds);
                //红字信息下查
                redInfoQuery(qFilter, successInvIds, redInfoIds, unSuccessInvIds);

                //全电发票下查
                redConfirmQuery(qFilter, successInvIds, redConfirmBillIds, unSuccessInvIds);
            }

            //加票下查
            QFilter addfilter = OrgHelper.getIdFilter(commonBillIds, "originalbillid").and(BillHelper.notCancelFilter());
            // Loads the add-invoice records whose originalbillid is one of the regular bills,
            // leaving out cancelled records through notCancelFilter.
            DynamicObject[] array = BusinessDataServiceHelper.load("sim_bill_add_invoice", "invoicecode,invoiceno,invoiceamount,totalamount,totaltax,invoicetype,serialno", addfilter.toArray());
            if (array != null && array.length > 0) {
                for (DynamicObject addDynamicObject : array) {
                    // Each add-invoice record is resolved by its invoice code and number, so the
                    // number of invoice queries equals the number of records.
                    QFilter qFilterCode = new QFilter("invoicecode", "=", addDynamicObject.getString("invoicecode"));
                    QFilter qFilterNo = new QFilter("invoiceno", "=", addDynamicObject.getString("invoiceno"));
                    QFilter queryQFilter = qFilterCode.and(qFilterNo);
                    // A matching invoice goes to successInvIds whatever its issue status, unlike
                    // invoiceQuery, which sorts on issuestatus.
                    DynamicObject invoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", "", queryQFilter.toArray());
                    if (invoice != null) {
                        successInvIds.add(invoice.getPkValue());
                    }
                }
            }
        }
        //打开发票池
        if (!CollectionUtils.isEmpty(unSuccessInvIds)) {
            // Each non-empty Set opens its own tracking list, so one click can open several lists.
            ViewUtil.openTrackListPage(that, "sim_invoice_wait", unSuccessInvIds);
        }
        //打开发票拉取
        if (!CollectionUtils.isEmpty(successInvIds)) {
            ViewUtil.openTrackListPage(that, "sim_vatinvoice", successInvIds);
        }
        //打开红字信息表
        if (!CollectionUtils.isEmpty(redInfoIds)) {
            ViewUtil.openTrackListPage(that, "sim_red_info", redInfoIds);
        }
        //打开冲红确认单
        if (!CollectionUtils.isEmpty(redConfirmBillIds)) {
            ViewUtil.openTrackListPage(that, "sim_red_confirm_bill", redConfirmBillIds);
        }
        // The matched bills are merged into commonBillIds only after the relation and add-invoice
        // queries. Those queries were meant for unmatched bills only, while the push check and
        // direct relation lookup below cover the whole selection.
        commonBillIds.addAll(matchBillIds);
        //是否下推应收单
        boolean isPushAr = isPushAr(commonBillIds);
        // When some bill is closed and has a push amount, the view's trackdown operation is also
        // invoked. This happens on top of the lists opened here.
        if (isPushAr) {
            //追溯下查
            that.getView().invokeOperation("trackdown");
        }
        //直接轨迹下查
        QFilter billQfilter = OrgHelper.getIdFilter(commonBillIds, "sbillid").and("relationtype", "=", "0");
        // Relation type "0" rows in sim_bill_relation link an original bill to other original
        // bills. Their tbillid values open a further sim_original_bill list.
        DynamicObjectCollection billRelations = QueryServiceHelper.query(
                "sim_bill_relation",
                String.join(",", "tbillid"),
                billQfilter.toArray()
        );
        Set<Object> billIds = billRelations.stream().map(relation -> relation.get("tbillid")).collect(Collectors.toSet());
        if (!CollectionUtils.isEmpty(billIds)) {
            ViewUtil.openTrackListPage(that, "sim_original_bill", billIds);
        }
        // Only the collected id Sets decide the result; invoking trackdown does not count, so
        // nextQuery may still show the no-data tip afterwards.
        return !CollectionUtils.isEmpty(unSuccessInvIds)
                || !CollectionUtils.isEmpty(successInvIds)
                || !CollectionUtils.isEmpty(redInfoIds)
                || !CollectionUtils.isEmpty(redConfirmBillIds)
                || !CollectionUtils.isEmpty(billIds)
                || !CollectionUtils.isEmpty(botpTBillIds);
    }


    /**
     * Follows three relation hops: sim_matchbill_relation from original bill to match bill, then
     * sim_match_bill for each match bill's invoicetype, then sim_match_inv_relation from match
     * bill to target. Each hop returns early when it finds no rows, leaving the caller's Sets
     * unchanged.
     */
    private static void matchBillTrackDown(List<Object> matchBillIds, Set<Object> successInvIds, Set<Object> unSuccessInvIds, Set<Object> redConfirmBillIds) {
        DynamicObject[] billRelations = BusinessDataServiceHelper.load("sim_matchbill_relation",
                "tbillid", OrgHelper.getIdFilter(matchBillIds, "sbillid").toArray());
        if (billRelations.length == 0) {
            return;
        }
        DynamicObject[] matchBills = BusinessDataServiceHelper.load("sim_match_bill",
                "invoicetype", OrgHelper.getIdFilter(Arrays.stream(billRelations).map(relation -> relation.getLong("tbillid")).collect(Collectors.toSet())).toArray());
        if (matchBills.length == 0) {
            return;
        }
        DynamicObject[] invRelations = BusinessDataServiceHelper.load("sim_match_inv_relation",
                String.join(",", "sbillid", "tbillid"), OrgHelper.getIdFilter(Arrays.stream(matchBills).map(DataEntityBase::getPkValue).collect(Collectors.toSet()), "sbillid").toArray());
        if (invRelations.length == 0) {
            return;
        }
        // Groups the invoice relations by their match bill id, so each match bill can look up its
        // own targets.
        Map<Object, List<DynamicObject>> invRelationMap = Arrays.stream(invRelations).collect(
                Collectors.groupingBy(relation -> relation.get("sbillid")));
        Set<Object> redConfirmId = new HashSet<>();
        Set<Object> invoiceId = new HashSet<>();
        for (DynamicObject matchBill : matchBills) {
            List<DynamicObject> relations = invRelationMap.get(matchBill.getPkValue());
            // A match bill with no invoice relation adds nothing.
            if (CollectionUtils.isEmpty(relations)) {
                continue;
            }
            // The match bill's type decides the target entity: all-electronic match bills point at
            // red confirmation bills, and all others point at invoices. The two id Sets then go to
            // redConfirmQuery and invoiceQuery.
            if (InvoiceUtils.isAllEInvoice(matchBill.getString("invoicetype"))) {
                redConfirmId.addAll(relations.stream().map(relation -> relation.get("tbillid")).collect(Collectors.toSet()));
            } else {
                invoiceId.addAll(relations.stream().map(relation -> relation.get("tbillid")).collect(Collectors.toSet()));
            }
        }
        //查询发票单
        invoiceQuery(OrgHelper.getIdFilter(invoiceId), successInvIds, unSuccessInvIds);
        //查询冲红确认单
        redConfirmQuery(OrgHelper.getIdFilter(redConfirmId), successInvIds, redConfirmBillIds, unSuccessInvIds);
    }

    /**
     * 发票拉取下查
     */
    public static void invoiceQuery(QFilter qFilter, Set<Object> successInvIds, Set<Object> unSuccessInvIds) {
        // Sorts every invoice found by the filter by issuestatus. Only the IssueStatusEnum.ok code
        // counts as success; any other value, blank included, goes to unSuccessInvIds.
        DynamicObject[] invoiceList = BusinessDataServiceHelper.load("sim_vatinvoice", "issuestatus", qFilter.toArray());
        for (DynamicObject invoice : invoiceList) {
            if (IssueStatusEnum.ok.getCode().equals(invoice.getString("issuestatus"))) {
                successInvIds.add(invoice.getPkValue());
            } else {
                unSuccessInvIds.add(invoice.getPkValue());
            }
        }
    }

    /**
     * 红字信息表下查
     */
    private static void redInfoQuery(QFilter qFilter, Set<Object> successInvIds, Set<Object> redInfoIds, Set<Object> unSuccessInvIds) {
        // Walks each red info sheet found by the filter. Status "4" resolves to invoices by the
        // sheet's invoice code and number. Otherwise the sheet's infocode is used to find an
        // invoice, and the sheet itself is listed when no invoice can be found.
        DynamicObject[] redInfos = BusinessDataServiceHelper.load("sim_red_info",
                String.format("%s, %s, %s, %s, %s",
                        "status",
                        "infocode",
                        "invoicecode",
                        "invoiceno",
                        "infosource"), qFilter.toArray());
        for (DynamicObject redInfo : redInfos) {
            // On status "4", every invoice matching the code and number is added as success,
            // without checking its issuestatus.
            if ("4".equals(redInfo.getString("status"))) {
                DynamicObject[] invoices = BusinessDataServiceHelper.load("sim_vatinvoice", "",
                        InvoiceQFilterUtil.getInvoiceByCodeAndNo(redInfo.getString("invoicecode"), redInfo.getString("invoiceno"))
                                .toArray());
                for (DynamicObject invoice : invoices) {
                    successInvIds.add(invoice.getPkValue());
                }
            } else {
                // With no infocode there is nothing to look an invoice up by, so the red info
                // sheet itself is opened.
                if (StringUtils.isBlank(redInfo.getString("infocode"))) {
                    redInfoIds.add(redInfo.getPkValue());
                } else {
                    // The lookup leaves out invoices whose invoicestatus is "6". loadSingle yields
                    // one invoice per infocode.
                    DynamicObject invoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice",
                            "issuestatus",
                            new QFilter("infocode", "=", redInfo.getString("infocode"))
                                    .and("invoicestatus", "!=", "6").toArray());
                    // No invoice yet for this infocode, so the user is sent to the red info sheet
                    // instead.
                    if (invoice == null) {
                        redInfoIds.add(redInfo.getPkValue());
                    } else {
                        if (IssueStatusEnum.ok.getCode().equals(invoice.getString("issuestatus"))) {
                            successInvIds.add(invoice.getPkValue());
                        } else {
                            unSuccessInvIds.add(invoice.getPkValue());
                        }
                    }
                }
            }
        }
    }

    /**
     * 冲红确认单下查
     */
    public static void redConfirmQuery(QFilter qFilter, Set<Object> successInvIds, Set<Object> redConfirmBillIds, Set<Object> unSuccessInvIds) {
        // Has the same shape as redInfoQuery, but for red confirmation bills. issuestatus "0"
        // resolves to invoices by invoice number alone, with an empty code passed to the filter
        // builder. Otherwise the bill's number is matched against invoice infocode.
        DynamicObject[] redConfirmBills = BusinessDataServiceHelper.load("sim_red_confirm_bill",
                String.format("%s, %s, %s, %s", "issuestatus", "number", "invoicecode", "invoiceno"), qFilter.toArray());
        for (DynamicObject redConfirmBill : redConfirmBills) {
            // On issuestatus "0", every invoice found by number is added as success, whatever its
            // own issuestatus.
            if ("0".equals(redConfirmBill.getString("issuestatus"))) {
                DynamicObject[] invoices = BusinessDataServiceHelper.load("sim_vatinvoice", "",
                        InvoiceQFilterUtil.getInvoiceByCodeAndNo("", redConfirmBill.getString("invoiceno")).toArray());
                for (DynamicObject invoice : invoices) {
                    successInvIds.add(invoice.getPkValue());
                }
            } else {
                // A confirmation bill without a number cannot be matched to an invoice, so it is
                // listed itself.
                if (StringUtils.isBlank(redConfirmBill.getString("number"))) {
                    redConfirmBillIds.add(redConfirmBill.getPkValue());
                } else {
                    // Unlike redInfoQuery, this lookup has no invoicestatus condition.
                    DynamicObject invoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice",
                            "issuestatus",
                            new QFilter("infocode", "=", redConfirmBill.getString("number")).toArray());
                    if (invoice == null) {
                        redConfirmBillIds.add(redConfirmBill.getPkValue());
                    } else {
                        if (IssueStatusEnum.ok.getCode().equals(invoice.getString("issuestatus"))) {
                            successInvIds.add(invoice.getPkValue());
                        } else {
                            unSuccessInvIds.add(invoice.getPkValue());
                        }
                    }
                }
            }
        }
    }

    /**
     * 是否下推应收单
     */
    private static boolean isPushAr(List<Object> otherBillIds) {
        // Returns true as soon as any bill has closestatus "1" (case-insensitive) and a pushamount
        // for which BigDecimalUtil.compareZero returns false. An empty id list loads nothing and
        // gives false.
        DynamicObject[] bills = BusinessDataServiceHelper.load("sim_original_bill", String.join(",",
                        "closestatus",
                        "pushamount"),
                OrgHelper.getIdFilter(otherBillIds).toArray());
        boolean isPushAr = false;
        for (DynamicObject bill : bills) {
            String closeStatus = bill.getString("closestatus");
            BigDecimal pushAmount = bill.getBigDecimal("pushamount");
            if ("1".equalsIgnoreCase(closeStatus) && !BigDecimalUtil.compareZero(pushAmount)) {
                isPushAr = true;
                break;
            }
        }
        return isPushAr;
    }


    /**
     * Up-traces from the selected original bills. It opens the source bills named in relation type
     * "0" rows, and invokes the trackup operation when any selected bill has billsource "3". Both
     * can happen; the no-data tip appears only when neither does.
     */
    public static void originalBillTrackup(AbstractListPlugin that) {
        ListSelectedRowCollection rows = ((IListView) that.getView()).getSelectedRows();

        // Here the selected bills are the targets (tbillid), and the sources (sbillid) are what
        // gets opened.
        QFilter qFilter = new QFilter("tbillid", "in", rows.getPrimaryKeyValues()).and("relationtype", "=", "0");
        DynamicObject[] relations = BusinessDataServiceHelper.load("sim_bill_relation", "sbillid", qFilter.toArray());
        if (relations.length != 0) {// 1.如果关联表sim_bill_relation有数据，打开sim_original_bill页面，使用关联表sbillid过滤数据打开页面
            ViewUtil.openTrackListPage(that, "sim_original_bill",
                    Stream.of(relations).map(relation -> relation.get("sbillid")).collect(Collectors.toList()));
        }
        // Loads only ids, since the presence of any billsource "3" bill is all that matters.
        DynamicObject[] bills = BusinessDataServiceHelper.load("sim_original_bill", "",
                new QFilter("id", "in", rows.getPrimaryKeyValues()).and("billsource", "=", "3").toArray());
        if (bills.length != 0) {// 2.如果所选原始单中存在来源为3的单据，执行操作名为trackup的操作
            that.getView().invokeOperation("trackup");
        } else {
            // The tip depends on both checks, which is why relations is tested again here rather
            // than returning early above.
            if (relations.length == 0) {// 3.如果都没有数据，给出提示：没有关联数据
                that.getView().showTipNotification(ResManager.loadKDString("没有关联数据", "BillHelper_0", "imc-sim-common"));
            }
        }
    }


    /**
     * Up-traces from invoices, red info sheets or red confirmation bills, depending on ttable; any
     * value other than the first two names takes the confirmation bill branch. tbillNos and
     * tbillIds are resolved through sim_bill_inv_relation into sbillIds. matchInvIds is resolved
     * through the match relation chain into original bill ids.
     */
    public static void trackup(AbstractListPlugin that, String ttable, Object[] selectRowPks) {
        Set<String> tbillNos = new HashSet<>(selectRowPks.length);
        Set<Object> tbillIds = new HashSet<>(selectRowPks.length);
        Set<Object> sbillIds = new HashSet<>(selectRowPks.length);
        Set<Object> matchInvIds = new HashSet<>(selectRowPks.length);
        // Invoices go through invoiceTrackUp, which may add to all four Sets.
        if ("sim_vatinvoice".equals(ttable)) {// 1 在列表发票界面表示是从发票生成轨迹上查
            DynamicObject[] invoices = BusinessDataServiceHelper.load("sim_vatinvoice",
                    String.join(",",
                            "billno",
                            "invoiceamount",
                            "invoicetype",
                            "infocode",
                            "orgid",
                            "contraststatus"),
                    new QFilter("id", "in", selectRowPks).toArray());
            // The current-org permission check on the loaded invoices runs before any tracing.
            CheckCurrentOrgHelper.checkSelectRowsCurrentAuthor(that, ImcPermItemEnum.IMC_PRE_QUERY, invoices);

            invoiceTrackUp(invoices, tbillNos, tbillIds, sbillIds, matchInvIds);

        } else if ("sim_red_info".equals(ttable)) {// 2 在列表红字信息表界面
            DynamicObject[] redInfos = BusinessDataServiceHelper.load("sim_red_info",
                    String.join(",",
                            "billno",
                            "org"),
                    new QFilter("id", "in", selectRowPks).toArray());
            // Blank bill numbers are filtered out, since a blank tbillno condition could not match
            // a relation row.
            tbillNos = Stream.of(redInfos).map(redInfo -> redInfo.getString("billno"))
                    .filter(StringUtils::isNotBlank).collect(Collectors.toSet());

            // The red info sheets' own ids are also used as tbillid candidates, so relations
            // recorded by id are found too.
            tbillIds.addAll(Stream.of(redInfos).map(DataEntityBase::getPkValue).collect(Collectors.toList()));

        } else {// 3 在列表冲红确认单界面。
            DynamicObject[] redConfirmBills = BusinessDataServiceHelper.load("sim_red_confirm_bill",
                    "source", new QFilter("id", "in", selectRowPks).toArray());
            // Confirmation bills are split by source into matchInvIds or tbillIds; no bill numbers
            // are collected on this path.
            redConfirmTrackUp(redConfirmBills, matchInvIds, tbillIds);
        }
        // Runs the relation query only when there is at least one number or id to match on.
        if (tbillNos.size() != 0 || tbillIds.size() != 0) {
            // Starts from a seed filter; each present condition is OR-ed onto it, so a relation
            // row matches by tbillno or by tbillid.
            QFilter qFilter = new QFilter("1", "=", -1);
            if (tbillNos.size() != 0) {// 在关联表bill_inv_relation查出关联数据sbillid
                qFilter.or(OrgHelper.getIdFilter(tbillNos, "tbillno"));
            }
            if (tbillIds.size() != 0) {
                qFilter.or(OrgHelper.getIdFilter(tbillIds, "tbillid"));
            }
            DynamicObjectCollection list = QueryServiceHelper.query("sim_bill_inv_relation", "sbillid", qFilter.toArray());
            // Every matching relation row adds its sbillid; the Set drops duplicates when several
            // targets share one source bill.
            sbillIds.addAll((Collection<Object>) list.stream().map(relation -> relation.get("sbillid")).collect(Collectors.toList()));

        }
        // No direct or match-based source was found, so the tip is shown and no list is opened.
        if (sbillIds.size() == 0 && matchInvIds.size() == 0) {// 没有关联数据，给出提示没有关联数据
            that.getView().showTipNotification(ResManager.loadKDString("没有关联数据", "BillHelper_0", "imc-sim-common"));
            return;
        }
        // Resolves the match-path ids in two hops: sim_match_inv_relation from target to match
        // bill, then sim_matchbill_relation from match bill to original bill.
        if (matchInvIds.size() != 0) {// 有匹配关联数据，打开sim_original_bill_negativ页面，使用sbillid过滤数据打开页面
            DynamicObject[] relations = BusinessDataServiceHelper.load("sim_match_inv_relation",
                    "sbillid", OrgHelper.getIdFilter(matchInvIds, "tbillid").toArray());
            // matchInvIds is reused: its target ids are cleared here and replaced by original bill
            // ids. The sim_original_bill_negativ list is opened even if both hops find nothing.
            matchInvIds.clear();
            if (relations.length != 0) {
                DynamicObject[] billRelations = BusinessDataServiceHelper.load("sim_matchbill_relation",
                        "sbillid", OrgHelper.getIdFilter(
                                Arrays.stream(relations).map(relation -> relation.get("sbillid")).collect(Collectors.toSet()), "tbillid").toArray());
                if (billRelations.length != 0) {
                    matchInvIds.addAll(Arrays.stream(billRelations).map(relation -> relation.get("sbillid")).collect(Collectors.toSet()));
                }
            }
            ViewUtil.openTrackListPage(that, "sim_original_bill_negativ",
                    matchInvIds);
        }
        // Direct sources open in the plain original bill list; this list and the negative list
        // above can both open.
        if (sbillIds.size() != 0) {
            ViewUtil.openTrackListPage(that, "sim_original_bill", sbillIds);

        }
    }


    /**
     * For each invoice, a non-blank billno goes to tbillNos. For invoices with amount zero or
     * below: normal invoices with contraststatus "10" switch to the match path, other types with
     * an infocode are sorted by type, and those infocodes then resolve to red info or confirmation
     * bill ids. Add-invoice records give original bill ids directly.
     */
    private static void invoiceTrackUp(DynamicObject[] invoices, Set<String> tbillNos, Set<Object> tbillIds, Set<Object> sbillIds, Set<Object> matchInvIds) {
        List<String> infoCodes = new ArrayList<>(invoices.length);
        List<String> redConfirmBillNos = new ArrayList<>(invoices.length);
        for (DynamicObject invoice : invoices) {
            String billNo = invoice.getString("billno");
            if (StringUtils.isNotBlank(billNo)) {// 1.收集发票上不为空的单据编号
                tbillNos.add(billNo);
            }
            // The test is <= 0, so a zero-amount invoice is handled like a negative one.
            if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) <= 0) {// 对于负数发票，进行特殊处理
                String invoiceType = invoice.getString("invoicetype");
                if (InvoiceUtils.isNormalInvoice(invoice.getString("invoicetype"))) {
                    // A normal invoice with contraststatus "10" is traced through matching
                    // instead. Its billno is taken back out of tbillNos; because tbillNos is a
                    // Set, that also drops the number for any other selected invoice carrying the
                    // same billno.
                    if ("10".equals(invoice.getString("contraststatus"))) {// 普通发票对照状态为10时，按匹配关系上查
                        matchInvIds.add(invoice.getPkValue());
                        tbillNos.remove(invoice.getString("billno"));
                    }
                } else {
                    String infoCode = invoice.getString("infocode");
                    // A special or all-electronic invoice without an infocode has no red document
                    // to find, so its amount branch ends here.
                    if (StringUtils.isBlank(infoCode)) {
                        continue;
                    }
                    // All-electronic infocodes name red confirmation bills (matched on their
                    // number); other non-normal types name red info sheets (matched on infocode).
                    if (InvoiceUtils.isAllEInvoice(invoiceType)) {// 全电票，收集冲红确认单编号
                        redConfirmBillNos.add(infoCode);
                    } else {//  专票，收集红字信息表编号
                        infoCodes.add(infoCode);
                    }
                }
            }
        }
        // Red info sheets whose infocode is in the list add their ids as tbillIds, to be matched
        // against relation rows by id.
        if (infoCodes.size() != 0) {// 2.根据infocode查询sim_red_info，将红字信息表主键加入tbillIds
            DynamicObject[] redInfos = BusinessDataServiceHelper.load("sim_red_info",
                    "", new QFilter("infocode", "in", infoCodes).toArray());
            tbillIds.addAll(Stream.of(redInfos).map(DataEntityBase::getPkValue).collect(Collectors.toList()));
        }

        // 3.根据冲红确认单编号查询sim_red_confirm_bill
        if (!CollectionUtils.isEmpty(redConfirmBillNos)) {
            // Confirmation bills are matched on their number field, and their source value then
            // decides the path in redConfirmTrackUp.
            QFilter qFilter = new QFilter("number", "in", redConfirmBillNos);
            DynamicObject[] redConfirmBills = BusinessDataServiceHelper.load("sim_red_confirm_bill", "source", qFilter.toArray());
            redConfirmTrackUp(redConfirmBills, matchInvIds, tbillIds);
        }

        //从加票查询
        QFilter addfilter = new QFilter("invoiceid", "in",
                Stream.of(invoices).map(inv ->
                        inv.getPkValue().toString())
                        .toArray()).and(BillHelper.notCancelFilter());
        // Add-invoice records are matched on invoiceid given as the invoice id in string form, and
        // cancelled records are left out. Their originalbillid goes straight into sbillIds without
        // the relation table.
        DynamicObject[] array = BusinessDataServiceHelper.load("sim_bill_add_invoice", "originalbillid", addfilter.toArray());
        sbillIds.addAll(Stream.of(array).map(add -> add.get("originalbillid")).collect(Collectors.toList()));
    }

    /**
     * Confirmation bills with source "10" go to the match path; any other source, blank included,
     * goes to the by-id relation path.
     */
    private static void redConfirmTrackUp(DynamicObject[] recConfirmBills, Set<Object> matchInvIds, Set<Object> tBillIds) {
        for (DynamicObject recConfirmBill : recConfirmBills) {
            if ("10".equals(recConfirmBill.getString("source"))) {// 来源为10的冲红确认单按匹配关系上查
                matchInvIds.add(recConfirmBill.getPkValue());
            } else {// 其余冲红确认单按主键上查
                tBillIds.add(recConfirmBill.getPkValue());
            }
        }
    }

    /**
     * An empty selection does nothing; otherwise the selected primary keys are handed to the array
     * overload.
     */
    public static void clearWorkbench(ListSelectedRowCollection rows) {
        if (rows.size() == 0) {
            return;
        }
        //清除缓存数据
        clearWorkbench(rows.getPrimaryKeyValues());
    }

    /**
     * Each key is the primary key followed by "workbench". An entry is removed only when its
     * cached value equals the current user's id, so entries held by other users and missing
     * entries stay as they are.
     */
    public static void clearWorkbench(Object[] pks) {
        //工作台数据清除缓存
        String currentUserId = RequestContext.get().getUserId();
        for (Object pk : pks) {
            String cacheUserId = CacheHelper.get(pk + "workbench");
            //当前用户的业务数据才进行缓存清除
            if (currentUserId.equals(cacheUserId)) {
                CacheHelper.remove(pk + "workbench");
            }
        }
    }

    /**
     * Reads the "sim_not_approval_required" config for tableName. A blank value gives the
     * NO_APPROVAL_REQUIRED code. A one-character value is used as the status itself; a longer
     * value is parsed as a JSON object and the entry under source is used.
     */
    public static String getBillStatusByTableName(String tableName, String source) {
        String billStatusStr = ImcConfigUtil.getValue("sim_not_approval_required", tableName);
        if (StringUtils.isBlank(billStatusStr)) {
            return BillStatusEnum.NO_APPROVAL_REQUIRED.getCode();
        }
        try {
            // Example: a config value of a single character that matches a BillStatusEnum code is
            // returned as is; a single character matching no code gives NO_APPROVAL_REQUIRED.
            if (billStatusStr.length() == 1) {
                return BillHelper.getBillStatus(billStatusStr);
            } else {
                JSONObject object = JSONObject.parseObject(billStatusStr);
                billStatusStr = object.getString(source);
                // A source key that is missing from the JSON object, or holds a blank value, falls
                // back to the no-approval code.
                if (StringUtils.isBlank(billStatusStr)) {
                    return BillStatusEnum.NO_APPROVAL_REQUIRED.getCode();
                } else {
                    return BillHelper.getBillStatus(billStatusStr);
                }
            }
        } catch (Exception e) {
            // Any failure, including a longer value that is not valid JSON, gives the no-approval
            // code rather than an exception.
            return BillStatusEnum.NO_APPROVAL_REQUIRED.getCode();
        }
    }

    /**
     * Returns the given string only when it equals some BillStatusEnum code, so unknown config
     * values never escape as a status.
     */
    private static String getBillStatus(String billStatusStr) {
        if (Arrays.stream(BillStatusEnum.values()).anyMatch(status -> status.getCode().equals(billStatusStr))) {
            return billStatusStr;
        }
        return BillStatusEnum.NO_APPROVAL_REQUIRED.getCode();
    }

    /**
     * Left-pads the decimal index with zeros to four characters. 7 gives "0007" and 42 gives
     * "0042". 12345 gives "12345", because the loop starts at the existing length and adds nothing
     * past four.
     */
    public static String getBatchNumbersuffix(int index) {
        StringBuilder suffix = new StringBuilder(String.valueOf(index));
        int digit = suffix.toString().length();
        for (int i = digit; i < 4; i++) {
            suffix.insert(0, '0');
        }
        return suffix.toString();
    }

    /**
     * Checks the items of one invoice in order, skipping blank goods codes and passing a 1-based
     * row number with the "batchlist" tag. It returns the first failure found, or null when all
     * pass. Any exception also yields null, so a failure to check reads the same as a pass.
     */
    public static ErrorMsgDTO checkInvoiceSpecialGoodCodeRemark(DynamicObject invoiceDynamicObject) {
        try {
            //按明细商品编码检查特殊类别所需的发票备注
            DynamicObjectCollection items = invoiceDynamicObject.getDynamicObjectCollection("items");
            for (int i = 0; i < items.size(); i++) {
                DynamicObject itemObj = items.get(i);
                String goodCode = itemObj.getString("goodscode");
                if (!StringUtils.isNotBlank(goodCode)) {
                    continue;
                }
                ErrorMsgDTO errorMsgDTO = BillSpecialGoodsRemarkCheckHelper.checkInvoiceSpecialGoodCodeRemark(invoiceDynamicObject, goodCode, i + 1, "batchlist");
                if (errorMsgDTO != null) {
                    //有一个品目没通过直接拦截下来
                    return errorMsgDTO;
                }
            }
            return null;
        } catch (Exception ee) {
            return null;
        }
    }

    /**
     * Checks each bill until its first failing item, counting failing bills and collecting their
     * billno. A null or empty list gives null. The loop stops after the sixth failing bill is
     * appended, since the count is checked after increment. Example: bills A and B fail, C passes,
     * giving the message argument "A,B".
     */
    public static ErrorMsgDTO checkInvoiceListSpecialGoodCodeRemark(List<DynamicObject> batchSourceInvoiceList) {
        try {
            if (batchSourceInvoiceList == null || batchSourceInvoiceList.size() <= 0) {
                return null;
            }
            int lackCount = 0;
            ErrorMsgDTO allErrorMsgDTO = null;
            StringBuilder allbillNo = new StringBuilder();
            for (DynamicObject object : batchSourceInvoiceList) {
                ErrorMsgDTO errorMsgDTO = null;
                String billNo = object.getString("billno");
                DynamicObjectCollection items = object.getDynamicObjectCollection("items");
                for (int i = 0; i < items.size(); i++) {
                    DynamicObject itemObj = items.get(i);
                    String goodCode = itemObj.getString("goodscode");
                    if (!StringUtils.isNotBlank(goodCode)) {
                        continue;
                    }
                    errorMsgDTO = BillSpecialGoodsRemarkCheckHelper.checkInvoiceSpecialGoodCodeRemark(object, goodCode, i + 1, "batchlist");
                    if (errorMsgDTO != null) {
                        break;
                    }
                }
                if (errorMsgDTO == null) {
                    continue;
                }
                lackCount++;
                allbillNo.append(billNo).append(',');
                if (lackCount > 5) {
                    break;
                }
            }
            if (lackCount > 0) {
                String allBillNoStr = allbillNo.toString();
                // The trailing comma added after the last bill number is cut off before
                // formatting.
                if (allBillNoStr.endsWith(",")) {
                    allBillNoStr = allBillNoStr.substring(0, allBillNoStr.length() - 1);
                }
                allErrorMsgDTO = new ErrorMsgDTO("", String.format(
                        ResManager.loadKDString("单据【%s】中缺少特殊类别明细需要的发票备注",
                                "BillHelper_12",
                                "imc-sim-common"),
                        allBillNoStr));
                return allErrorMsgDTO;
            } else {
                return null;
            }
        } catch (Exception ee) {
            return null;
        }
    }

    /**
     * Loads the selected rows as full sim_vatinvoice objects with their items, then checks them
     * with the "redlist" tag. Each failing invoice is listed by code and number in localized
     * brackets, and at most six invoices are listed. Any exception, including a failed load, gives
     * null.
     */
    public static ErrorMsgDTO checkInvoiceSpecialGoodCodeRemark(ListSelectedRowCollection rows) {
        try {
            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(rows.getPrimaryKeyValues(),
                    EntityMetadataCache.getDataEntityType("sim_vatinvoice"));
            // Nothing loaded means nothing to check, so the result is a pass.
            if (dynamicObjects == null || dynamicObjects.length <= 0) {
                return null;
            }
            int lackCount = 0;
            ErrorMsgDTO allErrorMsgDTO = null;
            StringBuilder tipCodeAndNoSb = new StringBuilder();
            for (DynamicObject dynamicObject : dynamicObjects) {
                ErrorMsgDTO errorMsgDTO = null;
                DynamicObjectCollection items = dynamicObject.getDynamicObjectCollection("items");
                String invoiceCode = dynamicObject.getString("invoicecode");
                String invoiceNo = dynamicObject.getString("invoiceno");
                for (int i = 0; i < items.size(); i++) {
                    DynamicObject itemObj = items.get(i);
                    String goodCode = itemObj.getString("goodscode");
                    if (!StringUtils.isNotBlank(goodCode)) {
                        continue;
                    }
                    errorMsgDTO = BillSpecialGoodsRemarkCheckHelper.checkInvoiceSpecialGoodCodeRemark(dynamicObject, goodCode, i + 1, "redlist");
                    if (errorMsgDTO != null) {
                        break;
                    }
                }
                if (errorMsgDTO == null) {
                    continue;
                }
                lackCount++;
                tipCodeAndNoSb
                        .append(ResManager.loadKDString("【发票代码：", "BillHelper_3", "imc-sim-common"))
                        .append(invoiceCode)
                        .append(ResManager.loadKDString(",发票号码:", "BillHelper_4", "imc-sim-common"))
                        .append(invoiceNo)
                        .append('】').append(',');
                if (lackCount > 5) {
                    break;
                }
            }
            if (lackCount > 0) {
                String tipCodeAndNo = tipCodeAndNoSb.toString();
                if (tipCodeAndNo.endsWith(",")) {
                    tipCodeAndNo = tipCodeAndNo.substring(0, tipCodeAndNo.length() - 1);
                }
                allErrorMsgDTO = new ErrorMsgDTO("", String.format(
                        ResManager.loadKDString("所选发票%s中缺少特殊类别明细需要的发票备注",
                                "BillHelper_13",
                                "imc-sim-common"),
                        tipCodeAndNo));
                return allErrorMsgDTO;
            } else {
                return null;
            }
        } catch (Exception ee) {
            return null;
        }
    }

    /**
     * Loads the selected red info sheets. Before any remark check, it runs the partial red-flush
     * check over all of them and calls checkOriginalBillJQBH on each sheet visited. A MsgException
     * from any of these is rethrown as KDBizException carrying its message; other exceptions are
     * swallowed and give null.
     */
    public static ErrorMsgDTO checkRedInfoSpecialGoodCodeRemark(ListSelectedRowCollection rows) {
        try {
            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(rows.getPrimaryKeyValues(),
                    EntityMetadataCache.getDataEntityType("sim_red_info"));
            //校验红字信息表是否存在部分红冲
            BotpHelper.checkRedInfoPartRed(dynamicObjects);
            // The partial red-flush check has already run on the loaded array before this
            // emptiness test.
            if (dynamicObjects == null || dynamicObjects.length <= 0) {
                return null;
            }
            int lackCount = 0;
            ErrorMsgDTO allErrorMsgDTO = null;
            StringBuilder allRedinfoSerialNoSb = new StringBuilder();
            for (DynamicObject redinfo : dynamicObjects) {
                ErrorMsgDTO errorMsgDTO = null;
                String redinfoSerialNo = redinfo.getString("infoserialno");
                DynamicObjectCollection items = redinfo.getDynamicObjectCollection("items");
                for (int i = 0; i < items.size(); i++) {
                    DynamicObject itemObj = items.get(i);
                    String goodCode = itemObj.getString("goodscode");
                    if (!StringUtils.isNotBlank(goodCode)) {
                        continue;
                    }
                    errorMsgDTO = BillSpecialGoodsRemarkCheckHelper.checkRedInfoListSpecialGoodCodeRemark(redinfo, goodCode, i + 1, "redinfolist");
                    if (errorMsgDTO != null) {
                        break;
                    }
                }
                if (errorMsgDTO != null) {
                    lackCount++;
                    // Failing sheets are named by their infoserialno inside brackets,
                    // comma-separated.
                    allRedinfoSerialNoSb.append('【').append(redinfoSerialNo).append('】').append(',');
                    if (lackCount > 5) {
                        break;
                    }
                }
                // Runs for every visited sheet, passing or failing; sheets after the sixth failure
                // are never reached because the loop has broken out.
                EquipmentHelper.checkOriginalBillJQBH(redinfo);
            }
            if (lackCount > 0) {
                String allRedinfoSerialNo = allRedinfoSerialNoSb.toString();
                if (allRedinfoSerialNo.endsWith(",")) {
                    allRedinfoSerialNo = allRedinfoSerialNo.substring(0, allRedinfoSerialNo.length() - 1);
                }
                allErrorMsgDTO = new ErrorMsgDTO("", String.format(
                        ResManager.loadKDString("红字信息表流水号%s中缺少特殊类别明细需要的发票备注",
                                "BillHelper_14",
                                "imc-sim-common"),
                        allRedinfoSerialNo));
                return allErrorMsgDTO;
            } else {
                return null;
            }
        } catch (MsgException ee) {
            // A MsgException becomes KDBizException so its message reaches the user, while any
            // other exception still yields a silent null.
            throw new KDBizException(ee.getErrorMsg());
        } catch (Exception ee) {
            return null;
        }
    }


    /**
     * Checks original bills through sim_original_bill_item rows. The bill's invoiceremark and
     * billno go to the bill variant of the checker with the "billlist" tag. Failing bill numbers
     * are joined like the invoice-list check, at most six, and any exception gives null.
     */
    public static ErrorMsgDTO checkBillSpecialGoodCodeRemark(DynamicObject[] dynamicObjects) {
        try {
            if (dynamicObjects == null || dynamicObjects.length <= 0) {
                return null;
            }
            int lackCount = 0;
            ErrorMsgDTO allErrorMsgDTO = null;
            StringBuilder allbillNoSb = new StringBuilder();
            for (DynamicObject dynamicObject : dynamicObjects) {
                ErrorMsgDTO errorMsgDTO = null;
                String billNo = dynamicObject.getString("billno");
                String remark = dynamicObject.getString("invoiceremark");
                //按明细商品编码检查特殊类别所需的发票备注
                DynamicObjectCollection items = dynamicObject.getDynamicObjectCollection("sim_original_bill_item");
                for (int i = 0; i < items.size(); i++) {
                    DynamicObject itemObj = items.get(i);
                    String goodCode = itemObj.getString("goodscode");
                    if (!StringUtils.isNotBlank(goodCode)) {
                        continue;
                    }

                    // Unlike the invoice checks, this variant receives the remark text directly
                    // rather than the whole bill object.
                    errorMsgDTO = BillSpecialGoodsRemarkCheckHelper.checkBillSpecialGoodCodeRemark(billNo, i + 1, goodCode, remark, "billlist");
                    if (errorMsgDTO != null) {
                        break;
                    }
                }
                if (errorMsgDTO == null) {
                    continue;
                }
                lackCount++;
                allbillNoSb.append(billNo).append(',');
                if (lackCount > 5) {
                    break;
                }
            }
            if (lackCount > 0) {
                String allbillNo = allbillNoSb.toString();
                if (allbillNo.endsWith(",")) {
                    allbillNo = allbillNo.substring(0, allbillNo.length() - 1);
                }
                allErrorMsgDTO = new ErrorMsgDTO("", String.format(
                        ResManager.loadKDString("单据【%s】中缺少特殊类别明细需要的发票备注",
                                "BillHelper_12",
                                "imc-sim-common"),
                        allbillNo));
                return allErrorMsgDTO;
            } else {
                return null;
            }
        } catch (Exception ee) {
            return null;
        }
    }


    /**
     * dataArr maps each page-cache key to an array of JSON entries that each carry remark and
     * items. The bill number is read from the detail JSON cached under the same key, so the page
     * cache must hold that JSON for every key. A missing entry makes the parse fail, and the catch
     * then gives null.
     */
    public static ErrorMsgDTO checkSpecialGoodCodeRemark(AbstractFormPlugin that, JSONObject dataArr, String from) {
        try {
            StringBuilder allBillNoSb = new StringBuilder();
            for (String billKey : dataArr.keySet()) {
                JSONArray dyArr = dataArr.getJSONArray(billKey);
                //原始单详情数据
                String detailJSONStr = that.getPageCache().get(billKey);
                JSONObject detailJSON = JSONObject.parseObject(detailJSONStr);
                String billno = detailJSON.getString("billno");
                int lackCounts = 0;
                ErrorMsgDTO errorMsgDTO = null;
                for (int i = 0; i < dyArr.size(); i++) {
                    JSONObject dyJson = dyArr.getJSONObject(i);
                    String remark = dyJson.getString("remark");
                    JSONArray itemsJsonArr = dyJson.getJSONArray("items");
                    // An entry with no items is skipped.
                    if (itemsJsonArr == null || itemsJsonArr.size() <= 0) {
                        continue;
                    }
                    for (int j = 0; j < itemsJsonArr.size(); j++) {
                        JSONObject itemObj = itemsJsonArr.getJSONObject(j);
                        String goodCode = itemObj.getString("goodscode");
                        if (!StringUtils.isNotBlank(goodCode)) {
                            continue;
                        }
                        // Each goods code is checked against the remark of its own entry, using
                        // the caller's from tag.
                        errorMsgDTO = BillSpecialGoodsRemarkCheckHelper.checkBillSpecialGoodCodeRemark(billno, i + 1, goodCode, remark, from);
                        if (errorMsgDTO != null) {
                            break;
                        }
                    }
                    lackCounts++;
                    // Once one split lacks its remark, the bill's further splits are not checked.
                    if (errorMsgDTO != null) {
                        break;
                    }
                }
                if (lackCounts > 5) {
                    //超过5项不再检查
                    break;
                }
                if (errorMsgDTO == null) {
                    continue;
                }
                allBillNoSb.append(billno).append(',');
            }
            // When any bill number was collected, the comma-joined list fills one message;
            // otherwise the method ends with null.
            if (StringUtils.isNotBlank(allBillNoSb)) {
                String allBillNo = allBillNoSb.toString();
                if (allBillNo.endsWith(",")) {
                    allBillNo = allBillNo.substring(0, allBillNo.length() - 1);
                }
                ErrorMsgDTO allErrorMsgDTO = new ErrorMsgDTO("", String.format(
                        ResManager.loadKDString("【%s】中缺少特殊类别明细需要的发票备注",
                                "BillHelper_15",
                                "imc-sim-common"),
                        allBillNo));
                return allErrorMsgDTO;

            }
        } catch (Exception ee) {
            return null;
        }
        return null;
    }

    /**
     * Works like checkSpecialGoodCodeRemark, but takes the data from the "data" object of the ars
     * JSON string instead of the page cache. The billno comes from the entries themselves, so the
     * number appended is the one read from the entry that lacks its remark. A null or malformed ars
     * ends in the catch and gives null.
     */
    public static ErrorMsgDTO checkSplitSpecialGoodCodeRemark(String ars, String from) {
        try {
            JSONObject arsJSON = JSONObject.parseObject(ars);
            JSONObject dataArr = arsJSON.getJSONObject("data");
            StringBuilder allBillNoSb = new StringBuilder();
            for (String billKey : dataArr.keySet()) {
                JSONArray dyArr = dataArr.getJSONArray(billKey);
                // billno starts empty, so a key whose array is empty would report an empty number.
                String billno = "";
                int lackCounts = 0;
                ErrorMsgDTO errorMsgDTO = null;
                for (int i = 0; i < dyArr.size(); i++) {
                    JSONObject dyJson = dyArr.getJSONObject(i);
                    String remark = dyJson.getString("remark");
                    billno = dyJson.getString("billno");
                    JSONArray itemsJsonArr = dyJson.getJSONArray("items");
                    if (itemsJsonArr == null || itemsJsonArr.size() <= 0) {
                        continue;
                    }
                    for (int j = 0; j < itemsJsonArr.size(); j++) {
                        JSONObject itemObj = itemsJsonArr.getJSONObject(j);
                        String goodCode = itemObj.getString("goodscode");
                        if (!StringUtils.isNotBlank(goodCode)) {
                            continue;
                        }
                        errorMsgDTO = BillSpecialGoodsRemarkCheckHelper.checkBillSpecialGoodCodeRemark(billno, i + 1, goodCode, remark, from);
                        if (errorMsgDTO != null) {
                            break;
                        }
                    }
                    lackCounts++;
                    // Once one split lacks its remark, the bill's further splits are not checked.
                    if (errorMsgDTO != null) {
                        break;
                    }
                }
                if (lackCounts > 5) {
                    //超过5项不再检查
                    break;
                }
                if (errorMsgDTO == null) {
                    continue;
                }
                allBillNoSb.append(billno).append(',');
            }
            if (StringUtils.isNotBlank(allBillNoSb)) {
                String allBillNo = allBillNoSb.toString();
                if (allBillNo.endsWith(",")) {
                    allBillNo = allBillNo.substring(0, allBillNo.length() - 1);
                }
                ErrorMsgDTO allErrorMsgDTO = new ErrorMsgDTO("", String.format(
                        ResManager.loadKDString("【%s】中缺少特殊类别明细需要的发票备注",
                                "BillHelper_15",
                                "imc-sim-common"),
                        allBillNo));
                return allErrorMsgDTO;

            }
        } catch (Exception ee) {
            return null;
        }
        return null;
    }


    /**
     * Checks the bills' remarks first. On failure, it shows a confirm dialog under the key
     * "bill_issuepush_check_remark" with supplement and no-supplement buttons and returns without
     * pushing. Only when every bill passes does it go straight to issuePushBill with the bill ids.
     */
    public static void checkIssuePushSpecialCodeRemark(AbstractFormPlugin that, DynamicObject[] bills, HashSet<Object> typeSet) {
        //检查特殊类别明细所需的发票备注
        ErrorMsgDTO errorMsgDTO = BillHelper.checkBillSpecialGoodCodeRemark(bills);
        if (errorMsgDTO != null) {
            String msgKey = "bill_issuepush_check_remark";
            String msg = String.format(
                    ResManager.loadKDString("%1$s,是否补充?",
                            "BillHelper_16",
                            "imc-sim-common"), errorMsgDTO.getFailmsg());
            ViewUtil.openConfirm(msgKey, msg, that,
                    ResManager.loadKDString("补充", "BillHelper_9", "imc-sim-common"),
                    ResManager.loadKDString("不补充", "BillHelper_10", "imc-sim-common"));
        } else {
            BillHelper.issuePushBill(that, Stream.of(bills).map(DataEntityBase::getPkValue).toArray(), typeSet);
        }
    }

    /**
     * Opens the SIM_SELECT_DEVICE dialog, passing the bill ids and typeSet as "pks" and "typeSet",
     * with "btn_clickopeninvoice" as the callback id. An exception while opening is shown as a tip
     * with its message instead of being thrown.
     */
    public static void issuePushBill(AbstractFormPlugin that, Object[] pks, HashSet<Object> typeSet) {
        try {
            HashMap<String, Object> params = Maps.newHashMap();
            params.put("pks", pks);
            params.put("typeSet", typeSet);
            ViewUtil.openDialog(that, params,
                    SIM_SELECT_DEVICE, "btn_clickopeninvoice");
        } catch (Exception e) {
            that.getView().showTipNotification(e.getMessage());
        }
    }

    /**
     * Form id of the device selection dialog opened by issuePushBill.
     */
    public static final String SIM_SELECT_DEVICE = "sim_select_device";

    /**
     * Reads the submit limit from config; a value that is not a plain integer makes
     * Integer.parseInt throw NumberFormatException, which reaches the caller.
     */
    public static int getBillLimitCount() {
        return Integer.parseInt(ImcConfigUtil.getValue(CacheKeyEnum.SIM_ORIGINAL_BILL_SUBMIT_LIMIT));
    }

    /**
     * 检查单据关联的金税数据是否均已开具，存在未开具时不支持关闭
     */
    public static void checkRelation(List<Object> relateOriginalBillPks, List<Object> relateInvoiceBillPks, List<Object> redConfirmBillPks) {

        // 查询本单据与金税关联的发票数据
        if (!relateInvoiceBillPks.isEmpty()) {
            // All three checks resolve their bills' targets through sim_bill_inv_relation with
            // getRelatePks. For invoices, the count of issued invoices must equal the count of
            // distinct related ids. Example: three related ids, two issued, gives 2 != 3 and the
            // close is refused. A related id with no invoice row also counts as not issued.
            HashSet<Object> tBillPks = getRelatePks(relateInvoiceBillPks);

            // 查询已开具的发票
            QFilter issuedFilter = new QFilter("issuestatus", "=", IssueStatusEnum.ok.getCode());
            DynamicObject[] invoices = BusinessDataServiceHelper.load("sim_vatinvoice", "invoiceno", new QFilter("id", "in", tBillPks.toArray()).and(issuedFilter).toArray());

            // 如果关联的发票有未开具
            if (invoices.length != tBillPks.size())
                throw new KDBizException(ResManager.loadKDString("所选单据存在未开具的发票，不支持关闭", "BillHelper_11", "imc-sim-common"));
        }

        // 查询原始单据关联的冲红数据
        if (!relateOriginalBillPks.isEmpty()) {
            // A red info sheet with a null issuetime blocks closing; related ids that load no red
            // info row are not checked.
            HashSet<Object> redInfoPks = getRelatePks(relateOriginalBillPks);

            DynamicObject[] redInfos = BusinessDataServiceHelper.load("sim_red_info", "issuetime", new QFilter("id", "in", redInfoPks.toArray()).toArray());
            for (DynamicObject redInfo : redInfos) {
                Object issueTime = redInfo.get("issuetime");
                if (null == issueTime)
                    throw new KDBizException(ResManager.loadKDString("所选单据存在未开具的发票，不支持关闭", "BillHelper_11", "imc-sim-common"));
            }
        }

        // 查询冲红数据关联的全电确认单
        if (!redConfirmBillPks.isEmpty()) {
            // A red confirmation bill with a blank invoiceno blocks closing, using the same
            // message as the other two checks.
            HashSet<Object> redConfirmPks = getRelatePks(redConfirmBillPks);

            DynamicObject[] redConfirms = BusinessDataServiceHelper.load("sim_red_confirm_bill", "issuestatus,invoiceno", new QFilter("id", "in", redConfirmPks.toArray()).toArray());
            for (DynamicObject redConfirm : redConfirms) {
                String invoiceNo = (String) redConfirm.get("invoiceno");
                // 发票号码判空
                if (StringUtils.isBlank(invoiceNo)) {
                    throw new KDBizException(ResManager.loadKDString("所选单据存在未开具的发票，不支持关闭", "BillHelper_11", "imc-sim-common"));
                }
            }
        }


    }

    /**
     * Returns the distinct tbillid values of relation rows whose sbillid is one of the given ids
     * and whose isdelete is not "Y". An empty input yields an empty Set, which the callers avoid
     * by checking isEmpty first.
     */
    private static HashSet<Object> getRelatePks(List<Object> relateInvoicePks) {
        QFilter deleteFilter = new QFilter("isdelete", "!=", "Y");
        QFilter filter = new QFilter("sbillid", "in", relateInvoicePks.toArray()).and(deleteFilter);
        DynamicObject[] relations = BusinessDataServiceHelper.load("sim_bill_inv_relation", "tbillid", filter.toArray());
        HashSet<Object> tBillPks = new HashSet<>();
        for (DynamicObject relation : relations) {
            tBillPks.add(relation.get("tbillid"));
        }
        return tBillPks;
    }

    /**
     * 红冲金税单据数据清除
     */
    public static void clearRedInvoiceData(DynamicObject reIssueBill) {
        // Blanks the blue invoice and red reason fields of the in-memory bill, with
        // originalissuetime set to null instead of empty text. Nothing is saved here; the caller
        // must save the bill.
        reIssueBill.set("blueinvoicecode", "");
        reIssueBill.set("blueinvoiceno", "");
        reIssueBill.set("originalissuetime", null);
        reIssueBill.set("blueinvoicetype", "");
        reIssueBill.set("redreason", "");
        reIssueBill.set("applicant", "");
        reIssueBill.set("infocode", "");
    }

    public static QFilter notCancelFilter() {
        // Keeps rows whose iscancel differs from the YES value; used by both add-invoice lookups
        // in this class.
        return new QFilter("iscancel", "!=", BillRelateInvoicesConstant.IsCancelEnum.YES);
    }

    /**
     * 是否是扫码开具的单据
     */
    public static boolean isBillFromQrScan(String billSource) {
        // Exactly the two billSource codes "7" and "5" give true; null or any other value gives
        // false.
        return "7".equals(billSource) || "5".equals(billSource);
    }
}

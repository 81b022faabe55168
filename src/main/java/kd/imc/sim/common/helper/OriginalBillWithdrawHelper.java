/*
 * Withdraws the invoicing-request bills selected in a list view and tells the system each bill
 * came from that it has been pulled back. notice2BusSys loads the selected rows and keeps only
 * unconfirmed bills whose billsource is "2" or "3". It groups them by systemsource and sends each
 * group down one path: accounts-receivable issue bills go to notice2Fi, and for other systems
 * source "3" bills go to deleteBotpBill while the rest go to notice2Sys. The local bills are
 * deleted on each path, after upstream acceptance for the notice paths. All of this runs inside
 * one transaction that is marked for rollback on any exception.
 */
package kd.imc.sim.common.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.imc.bdm.common.constant.ApiErrCodeEnum;
import kd.imc.bdm.common.constant.OperationConstant;
import kd.imc.bdm.common.dto.CallbackRequestVo;
import kd.imc.bdm.common.helper.EasBusinessHelper;
import kd.imc.bdm.common.helper.FiInvoiceCallbackHelper;
import kd.imc.bdm.common.util.CallbackHelperUtil;
import kd.imc.bdm.common.util.HttpUtil;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.sim.common.constant.OpenApiInterfaceCodeEnum;
import kd.imc.sim.common.constant.SimCommonConstant;
import kd.imc.sim.common.vo.openapi.BillWithDrawVo;

/**
 * Stateless helper; every member is static and the only shared field is the logger.
 */
public class OriginalBillWithdrawHelper {

    private static final Log LOGGER = LogFactory.getLog(OriginalBillWithdrawHelper.class);

    /**
     * Entry point for the list plugin's withdraw action. Reads the selected primary keys from the
     * view and reports the outcome through view notifications rather than by throwing.
     */
    public static void notice2BusSys(AbstractListPlugin listPlugin) {
        ListSelectedRowCollection rows = ((IListView) listPlugin.getView()).getSelectedRows();
        DynamicObject[] selOriBillList = BusinessDataServiceHelper.load(
                "sim_original_bill",
                String.join(",", new String[]{"confirmstate", "billsource", "systemsource", "salertaxno", "id", "billno"}),
                new QFilter("id", "in", rows.getPrimaryKeyValues()).toArray());
        // Keeps only bills with confirmstate "0" and billsource "2" or "3". For example, of three
        // selected bills with sources "2", "3" and "1", the "1" bill is dropped without any
        // message.
        selOriBillList = Arrays.stream(selOriBillList).filter(bill -> "0".equals(bill.getString("confirmstate")) && ("2".equals(bill.getString("billsource")) || "3".equals(bill.getString("billsource")))).collect(Collectors.toList()).toArray(new DynamicObject[0]);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(String.format("单据回撤通知业务系统的数据是：%s", SerializationUtils.toJsonString(selOriBillList)));
        }
        // Nothing eligible means an early return before the transaction opens, so the list is
        // neither cleared nor refreshed and no notification appears.
        if (selOriBillList.length == 0) {
            return;
        }
        // Grouping by systemsource means each upstream system receives one call that carries all
        // of its bills.
        Map<String, List<DynamicObject>> groupMap = Arrays.stream(selOriBillList).collect(Collectors.groupingBy((bill) -> {
            return bill.getString("systemsource");
        }));
        // Every delete issued by the helpers below runs inside this transaction, so a later
        // failure can undo earlier deletes.
        TXHandle tx = TX.required();
        Throwable error = null;
        try {
            try {
                Set<Map.Entry<String, List<DynamicObject>>> entries = groupMap.entrySet();
                for (Map.Entry<String, List<DynamicObject>> entry : entries) {
                    String systemSource = entry.getKey();
                    // Groups with a blank systemsource are skipped silently, and their bills stay
                    // in place.
                    if (!StringUtils.isBlank(systemSource)) {
                        List<DynamicObject> bills = entry.getValue();
                        // Accounts-receivable bills take the notice2Fi route whatever their
                        // billsource is, so the "3" split below does not apply to them.
                        if (CallbackHelperUtil.isFromArIssueBill(systemSource)) {
                            notice2Fi(bills);
                        } else {
                            List<DynamicObject> list = new ArrayList<>(bills.size());
                            List<DynamicObject> botpList = new ArrayList<>(bills.size());
                            for (DynamicObject bill : bills) {
                                // Source "3" bills are deleted directly, without asking the
                                // upstream system.
                                if ("3".equals(bill.getString("billsource"))) {
                                    botpList.add(bill);
                                } else {
                                    list.add(bill);
                                }
                            }
                            // The direct deletes come before the upstream notice. If notice2Sys
                            // then throws, the rollback restores these bills as well.
                            if (!CollectionUtils.isEmpty(botpList)) {
                                deleteBotpBill(botpList);
                            }
                            if (!CollectionUtils.isEmpty(list)) {
                                notice2Sys(list, systemSource);
                            }
                        }
                    }
                }
                // Reached only when every group finished without an exception.
                listPlugin.getView().showSuccessNotification(ResManager.loadKDString("已提交回撤成功", "OriginalBillWithdrawHelper_1", "imc-sim-common"), SimCommonConstant.SHOW_TIME);
            } catch (Exception e) {
                // The exception is handled here, so the caller never sees it. The tx.close in the
                // finally block then applies the rollback.
                tx.markRollback();
                LOGGER.error(String.format("开票申请单回撤异常：%s", e.getMessage()), e);
                listPlugin.getView().showTipNotification(String.format(ResManager.loadKDString("开票申请单回撤异常：%s", "OriginalBillWithdrawHelper_2", "imc-sim-common"), e.getMessage()), SimCommonConstant.SHOW_TIME);
            }
        } catch (Throwable t) {
            error = t;
            throw t;
        } finally {
            // Hand-written close that matches try-with-resources: if a Throwable escaped, any
            // error from close is attached to it as suppressed.
            if (tx != null) {
                if (error != null) {
                    try {
                        tx.close();
                    } catch (Throwable closeError) {
                        error.addSuppressed(closeError);
                    }
                } else {
                    tx.close();
                }
            }

        }
        // Runs after both success and a handled failure, so the selection is cleared and the list
        // reloads either way.
        BillList list = (BillList) ((IListView) listPlugin.getView()).getControl("billlistap");
        list.clearSelection();
        list.refresh();
    }

    /**
     * Sends the withdraw notice for accounts-receivable bills and deletes them locally once the
     * receiver reports success. The payload is a list of {billNo, interfaceCode} objects, and the
     * ids array is filled in the same order.
     */
    private static void notice2Fi(List<DynamicObject> objList) throws IOException {
        List<JSONObject> noticeBillNos = new ArrayList<>(objList.size());
        Object[] ids = new Object[objList.size()];
        String resultStr;
        JSONObject jObj;
        for (int i = 0; i < objList.size(); ++i) {
            ids[i] = objList.get(i).getLong("id");
            jObj = new JSONObject();
            jObj.put("billNo", objList.get(i).getString("billno"));
            jObj.put("interfaceCode", "BILL_WITH_DRAW");
            noticeBillNos.add(jObj);
        }
        // If the AR business service is available in this environment it is called in-process.
        // Otherwise the notice is sent by HTTP using the callback configuration.
        if (FiInvoiceCallbackHelper.arBizServiceExist()) {
            String noticeBillNoStr = JSONObject.toJSONString(noticeBillNos);
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info(String.format("调用应收微服务请求参数 : [%s]", noticeBillNoStr));
            }
            resultStr = (String) DispatchServiceHelper.invokeBizService("fi", "ar", "IssueInvoiceService", "issueInvoice", new Object[]{noticeBillNoStr});
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info(String.format("调用应收微服务返回 : [%s]", resultStr));
            }
        } else {
            // The seller tax number of the first bill selects the callback configuration for the
            // whole group. A blank value is passed on as an empty string.
            String taxNo = objList.get(0).getString("salertaxno");
            taxNo = StringUtils.isBlank(taxNo) ? "" : taxNo;
            DynamicObject invsmCallbackObj = FiInvoiceCallbackHelper.getFiCallbackConfig(taxNo);
            if (null == invsmCallbackObj) {
                throw new KDBizException(ResManager.loadKDString("未配置应收业务系统原始单据回撤通知地址", "OriginalBillWithdrawHelper_5", "imc-sim-common"));
            }

            Map<String, Object> rMap = FiInvoiceCallbackHelper.getAccessToken(invsmCallbackObj);
            // getAccessToken reports failure through a non-blank "msg" entry instead of throwing,
            // so it is checked here and turned into an exception.
            if (StringUtils.isNotBlank(rMap.get("msg"))) {
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info(String.format("单据回撤调用应收业务系统获取AccessToken发生异常：%s", rMap.get("msg")));
                }

                throw new KDBizException(String.format(ResManager.loadKDString("单据回撤调用应收业务系统获取AccessToken发生异常：%s", "OriginalBillWithdrawHelper_6", "imc-sim-common"), rMap.get("msg")));
            }
            // The target URL is the configured "issue" address followed by an access_token query
            // parameter.
            String noticeUrl = invsmCallbackObj.getString("issue").concat("?access_token=").concat(String.valueOf(rMap.get("accessToken")));
            jObj = new JSONObject();
            // The HTTP route wraps the bill list under "datas", while the in-process service
            // receives the bare array string.
            jObj.put("datas", noticeBillNos);
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info(String.format("单据回撤通知应收业务系统请求报文是：%s", jObj.toJSONString()));
            }
            resultStr = HttpUtil.doPostJson(noticeUrl, null, null, jObj.toJSONString());
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info(String.format("单据回撤通知应收业务系统返回报文是：%s", resultStr));
            }
        }
        // A blank response, one without a true "success", or a failed delete raises an error, so
        // the bills stay and the caller reports the failure.
        if (StringUtils.isNotBlank(resultStr)) {
            JSONObject rObj = JSON.parseObject(resultStr);
            // Boolean.TRUE.equals matches only a JSON boolean true; a string "true" would not
            // trigger the delete.
            if (rObj.containsKey("success") && Boolean.TRUE.equals(rObj.get("success"))) {
                OperationResult status = OperationServiceHelper.executeOperate("delete", "sim_original_bill", ids, (OperateOption) null);
                if (!status.isSuccess()) {
                    throw new KDBizException(OperationConstant.getErrorMsg(status));
                }
            } else {
                throw new KDBizException(String.format(ResManager.loadKDString("回退上游单据失败 %s", "OriginalBillWithdrawHelper_22", "imc-sim-common"), rObj.getString("message")));
            }
        } else {
            throw new KDBizException(ResManager.loadKDString("回退上游单据失败 : 请求回撤接口返回结果为空", "OriginalBillWithdrawHelper_14", "imc-sim-common"));
        }
    }

    /**
     * Notifies a general business system and deletes the bills once it accepts. The URL comes
     * either from an invsm_callback_config row matched by business_system_code, which uses an
     * EAS-style request, or from the business system's callback_url, which receives a plain JSON
     * post.
     */
    private static void notice2Sys(List<DynamicObject> bills, String systemSource) {
        CallbackRequestVo requestVo = buildWithdrawRequest(bills, systemSource);

        try {
            String result;
            DynamicObject callBackConfig = BusinessDataServiceHelper.loadSingle("invsm_callback_config",
                    PropertieUtil.getAllPropertiesSplitByComma("invsm_callback_config"), new QFilter("business_system_code", "=", systemSource).toArray());
            if (callBackConfig != null) {
                result = getPostResult(callBackConfig, requestVo, systemSource);
            } else {
                DynamicObject busSystemObj = CallbackHelperUtil.getBusinessSystemByCode(systemSource);
                if (null == busSystemObj) {
                    throw new KDBizException(ResManager.loadKDString("未查询到业务系统回调配置", "OriginalBillWithdrawHelper_9", "imc-sim-common"));
                }
                // Only the first bill number is named in the missing-URL message, even when the
                // group holds several bills.
                String billNo = bills.get(0).getString("billno");
                if (StringUtils.isBlank(busSystemObj.get("callback_url"))) {
                    throw new KDBizException(String.format(ResManager.loadKDString("开票申请单【%s】回推业务系统地址不存在", "OriginalBillWithdrawHelper_21", "imc-sim-common"), billNo));
                }
                LOGGER.info("单据回撤Api request url  " + busSystemObj.getString("callback_url"));
                Map<String, String> header = new HashMap<>(16);
                header.put("Content-Type", "application/json;charset=UTF-8");
                result = HttpUtil.doPostJson(busSystemObj.getString("callback_url"), null, header, JSON.toJSONString(requestVo));
                LOGGER.info("单据回撤Api response " + result);
            }
            if (StringUtils.isEmpty(result)) {
                throw new KDBizException(ResManager.loadKDString("回退上游单据失败 : 请求回撤接口返回结果为空", "OriginalBillWithdrawHelper_14", "imc-sim-common"));
            } else {
                JSONObject jsonObject = JSON.parseObject(result);
                // The configured route must first return errCode equal to the OK code. It must
                // then still pass the code/errorCode check below, like the plain route.
                if (callBackConfig != null) {
                    if (!ApiErrCodeEnum.OK.getCode().equals(jsonObject.getString("errCode"))) {
                        throw new KDBizException(String.format(ResManager.loadKDString("回退上游单据失败 %s", "OriginalBillWithdrawHelper_22", "imc-sim-common"), jsonObject.getString("description")));
                    }
                    EasBusinessHelper.handleEasResponse(jsonObject);
                }
                // Accepts either response shape: "code" matching ApiErrCodeEnum.OK, or "errorCode"
                // equal to "0".
                if (!jsonObject.containsKey("code") && !jsonObject.containsKey("errorCode")) {
                    throw new KDBizException(ResManager.loadKDString("回退上游单据失败 : 对接方未按回调接口文档返回数据", "OriginalBillWithdrawHelper_16", "imc-sim-common"));
                } else {
                    if (ApiErrCodeEnum.OK.getCode().equals(jsonObject.getString("code")) || "0".equals(jsonObject.getString("errorCode"))) {
                        OperationResult status = OperationServiceHelper.executeOperate("delete", "sim_original_bill",
                                bills.stream().map(bill -> bill.getLong("id")).toArray(), (OperateOption) null);
                        if (!status.isSuccess()) {
                            throw new KDBizException(OperationConstant.getErrorMsg(status));
                        }
                        return;
                    }
                    throw new KDBizException(String.format(ResManager.loadKDString("回退上游单据失败 %s", "OriginalBillWithdrawHelper_22", "imc-sim-common"), jsonObject.getString("message")));
                }
            }
        } catch (Exception e) {
            LOGGER.error(String.format("调用业务系统通知单据回撤发生异常：%s", e));
            throw new KDBizException(String.format(ResManager.loadKDString("回退上游单据失败 %s", "OriginalBillWithdrawHelper_22", "imc-sim-common"), e.getMessage()));
        }
    }

    /**
     * Builds the withdraw payload, with bill numbers and seller tax numbers as parallel lists in
     * bill order. The current user is recorded as the back person, and the local time is formatted
     * to the second. The VO is serialized to a JSON string and nested inside the request's data
     * field, together with the BILL_WITHDRAW interface code.
     */
    private static CallbackRequestVo buildWithdrawRequest(List<DynamicObject> bills, String systemSource) {
        List<String> billNos = new ArrayList<>(bills.size());
        List<String> sellerTaxpayerId = new ArrayList<>(bills.size());
        bills.forEach((bill) -> {
            billNos.add(bill.getString("billno"));
            sellerTaxpayerId.add(bill.getString("salertaxno"));
        });
        BillWithDrawVo vo = new BillWithDrawVo();
        vo.setBackPerson(RequestContext.get().getUserName());
        vo.setBackTime(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(LocalDateTime.now()));
        vo.setBusinessSystemCode(systemSource);
        vo.setBillNo(billNos);
        vo.setSellerTaxpayerId(sellerTaxpayerId);
        CallbackRequestVo requestVo = new CallbackRequestVo();
        requestVo.setData(JSON.toJSONString(vo));
        requestVo.setInterfaceCode(OpenApiInterfaceCodeEnum.BILL_WITHDRAW.getCode());
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("单据回撤Api request data  " + JSON.toJSONString(requestVo));
        }

        return requestVo;
    }


    /**
     * Validates the callback configuration before posting, so a bad configuration fails before any
     * network call. The request data is rebuilt into EAS format from the serialized VO and its
     * interface code.
     */
    private static String getPostResult(DynamicObject callBackConfig, CallbackRequestVo requestVo, String systemSource) {
        CallbackHelperUtil.checkInvsmCallBackConfig(callBackConfig);
        return CallbackHelperUtil.postEas(callBackConfig, EasBusinessHelper.getEasRequestData(requestVo.getData(), requestVo.getInterfaceCode()), systemSource);
    }

    /**
     * Deletes bills pushed down by conversion, using their primary keys. A null result or an
     * unsuccessful delete throws, which reaches notice2BusSys's handler and rolls back the whole
     * transaction.
     */
    private static void deleteBotpBill(List<DynamicObject> bills) {
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info(String.format("单据回撤删除BOTP下推的单据编号是：%s", bills.stream().map(bill -> bill.getString("billno")).collect(Collectors.joining(","))));
        }

        OperationResult status = OperationServiceHelper.executeOperate("delete", "sim_original_bill", bills.stream().map(DataEntityBase::getPkValue).toArray(), (OperateOption) null);
        if (status != null) {
            if (!status.isSuccess()) {
                throw new KDBizException(OperationConstant.getErrorMsg(status));
            }
        } else {
            throw new KDBizException(ResManager.loadKDString("回撤出现异常，请稍候再试！", "OriginalBillWithdrawHelper_20", "imc-sim-common"));
        }
    }

}

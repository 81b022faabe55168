/*
 * Callbacks to the business system an invoice came from (systemsource). The business system
 * (bdm_business_system: number, callback_url) receives a JSON POST; every callback leaves a row
 * in invsm_callback_log (business_type, org, business_fid, callbacktype, message, result).
 */
package kd.imc.bdm.common.util;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.enums.CallBackLogTypeEnum;
import kd.imc.bdm.common.helper.BotpHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;

public class CallbackHelperUtil {

    private static final Log LOG = LogFactory.getLog(CallbackHelperUtil.class);

    /** Source of orders of the invoice management system, which call back through their own helper. */
    public static final String EIM_SYSTEM_SOURCE = "EIM";

    public static DynamicObject getBusinessSystemByCode(String systemSource) {
        return BusinessDataServiceHelper.loadSingle("bdm_business_system", "number,callback_url",
                new QFilter("number", "=", systemSource).toArray());
    }

    /** An invoice of a business system is called back. */
    public static boolean isNeedCallBack(DynamicObject invoice) {
        String systemSource = invoice.getString("systemsource");
        return StringUtils.isNotBlank(systemSource) && !EIM_SYSTEM_SOURCE.equals(systemSource);
    }

    /**
     * Whether the invoice is called back once issued. The setting lists the system sources (comma
     * separated) that are; the others are called back when the invoice file is ready. A blank
     * setting calls every source back on issue.
     */
    public static boolean isIssuedCallBack(DynamicObject invoice, String systemSourceCallbackType) {
        return StringUtils.isBlank(systemSourceCallbackType)
                || Arrays.asList(systemSourceCallbackType.split(",")).contains(invoice.getString("systemsource"));
    }

    /** A callback configuration needs the address it posts to. */
    public static void checkInvsmCallBackConfig(DynamicObject callBackConfig) {
        if (StringUtils.isBlank(callBackConfig.getString("issue"))) {
            throw new KDBizException(String.format(ResManager.loadKDString("业务系统%s未配置回调地址", "CallbackHelperUtil_0", "imc-bdm-common"),
                    callBackConfig.getString("business_system_code")));
        }
    }

    /** Posts the EAS-style request to the configuration's address; the reply text. */
    public static String postEas(DynamicObject callBackConfig, String requestData, String systemSource) {
        try {
            return HttpUtil.doPostJson(callBackConfig.getString("issue"), null, null, requestData);
        } catch (IOException e) {
            throw new KDBizException(String.format("%s: %s", systemSource, e.getMessage()));
        }
    }

    public static boolean isFromArIssueBill(String systemSource) {
        return BotpHelper.isFromAr(systemSource);
    }

    /** Sends the issued invoice to the business system. */
    public static void sendCallbackMessage(DynamicObject invoice, String systemSource, String businessType) {
        send(invoice, systemSource, businessType, CallBackLogTypeEnum.invoice, "");
    }

    /** Tells the business system the invoice failed, with the message. */
    public static void sendErrorCallbackMessage(String errorMsg, DynamicObject invoice, String businessType) {
        if (StringUtils.isNotBlank(invoice.getString("systemsource"))) {
            send(invoice, invoice.getString("systemsource"), businessType, CallBackLogTypeEnum.invoiceError, errorMsg);
        }
    }

    private static void send(DynamicObject invoice, String systemSource, String businessType, CallBackLogTypeEnum type, String errorMsg) {
        JSONObject data = new JSONObject();
        for (String field : new String[]{"orderno", "billno", "invoicecode", "invoiceno", "invoicetype", "issuestatus",
                "invoiceamount", "totaltax", "totalamount", "fileurl"}) {
            data.put(field, invoice.get(field));
        }
        data.put("errmsg", errorMsg);
        JSONObject body = new JSONObject();
        body.put("interfaceCode", businessType);
        body.put("data", data);
        DynamicObject businessSystem = getBusinessSystemByCode(systemSource);
        String result;
        if (businessSystem == null || StringUtils.isBlank(businessSystem.getString("callback_url"))) {
            result = "未配置业务系统回调地址";
        } else {
            try {
                result = HttpUtil.doPostJson(businessSystem.getString("callback_url"), null, null, body.toJSONString());
            } catch (Exception e) {
                LOG.error("回调业务系统失败", e);
                result = String.valueOf(e.getMessage());
            }
        }
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("invsm_callback_log");
        log.set("business_type", businessType);
        log.set("org", DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")));
        log.set("business_fid", invoice.getPkValue());
        log.set("callbacktype", type.getValue());
        log.set("message", body.toJSONString());
        log.set("result", GBKUtils.cutGBKString(result, 2000));
        log.set("createtime", new Date());
        ImcSaveServiceHelper.save(log);
    }
}

/*
 * Calls to the accounts-receivable (AR) system: in-process when its micro-service is deployed
 * here, otherwise over HTTP to the address of the seller's invsm_callback_config row for the AR
 * system source, with an access token fetched from that row's token_url.
 */
package kd.imc.bdm.common.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.imc.bdm.common.util.HttpUtil;

import org.apache.commons.lang3.StringUtils;

public class FiInvoiceCallbackHelper {

    public static boolean arBizServiceExist() {
        return DispatchServiceHelper.exists("fi", "ar", "IssueInvoiceService", "issueInvoice");
    }

    public static DynamicObject getFiCallbackConfig(String taxNo) {
        return BusinessDataServiceHelper.loadSingle("invsm_callback_config", "issue,token_url,appid,appsecret",
                new QFilter("business_system_code", "=", BotpHelper.AR_SYSTEM_SOURCE).and("taxno", "=", taxNo).toArray());
    }

    /** accessToken on success; msg with the reason otherwise. */
    public static Map<String, Object> getAccessToken(DynamicObject config) {
        Map<String, Object> result = new HashMap<>(4);
        JSONObject request = new JSONObject();
        request.put("appId", config.getString("appid"));
        request.put("appSecret", config.getString("appsecret"));
        try {
            JSONObject reply = JSON.parseObject(HttpUtil.doPostJson(config.getString("token_url"), null, null, request.toJSONString()));
            String token = reply == null ? null : reply.getString("accessToken");
            if (StringUtils.isBlank(token)) {
                result.put("msg", reply == null ? "empty reply" : reply.getString("message"));
            } else {
                result.put("accessToken", token);
            }
        } catch (Exception e) {
            result.put("msg", e.getMessage());
        }
        return result;
    }
}

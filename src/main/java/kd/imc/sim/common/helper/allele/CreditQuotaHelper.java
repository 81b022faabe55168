/*
 * Returns the seller's available credit quota as a formatted string and caches the available and
 * total quota per tax number. getCreditQuota goes to the lqpt channel first, then to the cache,
 * then to a remote query through queryCreditQuota. When that query fails it asks
 * AllEleServiceHelper.isNeedLogin and retries once, but only if no login is needed. setCreditQuota
 * formats the values with getNumberFormat and writes the cache entries.
 */
package kd.imc.sim.common.helper.allele;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.imc.bdm.common.constant.allele.AllEleInterfaceTypeEnum;
import kd.imc.bdm.common.dto.allele.AllEleCreditQuotaResponseDTO;
import kd.imc.bdm.common.dto.allele.AllEleRequestDTO;
import kd.imc.bdm.common.dto.allele.AllEleResponseDTO;
import kd.imc.bdm.common.helper.AllEleServiceHelper;
import kd.imc.bdm.common.helper.EnterpriseHelper;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.lqpt.service.SxedService;

import org.apache.commons.lang.StringUtils;

/**
 * 授信额度缓存
 */
public class CreditQuotaHelper {

    /**
     * Cache key prefixes; each is followed by the tax number to form the key.
     */
    public static final String creditQuota = "creditQuota_";
    public static final String totalCreditQuota = "totalCreditQuota_";

    public static String getCreditQuota(AbstractFormPlugin that, String taxNo) {
        //如果是lqpt渠道则直接查询授信额度
        if(EnterpriseHelper.isLqptChannel(taxNo)){
            // The lqpt channel skips the cache read and always queries, but setCreditQuota still
            // caches the result.
            AllEleCreditQuotaResponseDTO allEleCreditQuotaResponseDTO = new SxedService().querySxed(taxNo);
            return setCreditQuota(taxNo,allEleCreditQuotaResponseDTO);
        }
        String creditQuotaStr = CacheHelper.get(creditQuota + taxNo);
        if (StringUtils.isNotBlank(creditQuotaStr)) {
            return creditQuotaStr;
        }
        AllEleResponseDTO<AllEleCreditQuotaResponseDTO> creditQuotaResponse = queryCreditQuota(taxNo);
        if (creditQuotaResponse.getSuccess()) {
            return setCreditQuota(taxNo, creditQuotaResponse.getData());
        }
        // 是否需要重新登陆
        Map<String, Object> param = new HashMap<>(4);
        param.put("salertaxno", taxNo);
        param.put("request_path", AllEleInterfaceTypeEnum.QUERY_CREDIT_QUOTA.getRequestPath());
        // The account value is sent only when the form has an account control.
        if (that.getView().getControl("account") != null) {
            param.put("account", that.getView().getModel().getValue("account"));
        }
        if (!AllEleServiceHelper.isNeedLogin(that, param)) {
            // 再次授信请求查询
            creditQuotaResponse = queryCreditQuota(taxNo);
            if (creditQuotaResponse.getSuccess()) {
                return setCreditQuota(taxNo, creditQuotaResponse.getData());
            }
        }
        // Fallback when both queries fail or a login is required; nothing is cached in that case.
        return "0.00";
    }

    public static String getNumberFormat(BigDecimal amount) {
        String amountStr = amount.toString();
        try {
            // Uses the default locale's grouping and at most three fraction digits, e.g. in an
            // English locale 1234.5 gives "1,234.5" and 1234 gives "1,234.00". On any exception
            // the plain toString value is kept.
            amountStr = NumberFormat.getNumberInstance().format(amount);
            if(!amountStr.contains(".")){
                amountStr =amountStr+".00";
            }
        } catch (Exception e) {
        }
        return amountStr;
    }

    public static String setCreditQuota(String taxNo, AllEleCreditQuotaResponseDTO creditQuotaResponse) {
        String creditQuotaStr = "0.00";
        // A blank available volume yields "0.00" without caching, and a non-numeric value makes
        // the BigDecimal constructor throw. Both cache entries use a timeout argument of 604800
        // (60*60*24*7).
        if (StringUtils.isNotBlank(creditQuotaResponse.getAvailableVolume())) {
            creditQuotaStr = getNumberFormat(new BigDecimal(creditQuotaResponse.getAvailableVolume()));
            CacheHelper.put(creditQuota + taxNo, creditQuotaStr, 60 * 60 * 24 * 7);
        }
        // The total is only cached here and is never returned.
        if (StringUtils.isNotBlank(creditQuotaResponse.getTotalVolume())) {
            String totalCreditQuotaStr = getNumberFormat(new BigDecimal(creditQuotaResponse.getTotalVolume()));
            CacheHelper.put(totalCreditQuota + taxNo, totalCreditQuotaStr, 60 * 60 * 24 * 7);
        }
        return creditQuotaStr;
    }

    public static AllEleResponseDTO<AllEleCreditQuotaResponseDTO> queryCreditQuota(String taxNo) {
        AllEleRequestDTO requestDTO = new AllEleRequestDTO();
        // Only the request path is set; the tax number is passed to doPost separately.
        requestDTO.setRequest_path(AllEleInterfaceTypeEnum.QUERY_CREDIT_QUOTA.getRequestPath());
        return AllEleServiceHelper.doPost(taxNo, requestDTO, AllEleCreditQuotaResponseDTO.class);
    }
}

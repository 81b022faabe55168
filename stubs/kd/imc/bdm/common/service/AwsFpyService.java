/*
 * Stand-in for the invoice cloud (AWS) client. The cloud keeps the invoices published to it
 * (publish: JSON with salerTaxNo, invoiceDate and the other invoice fields) and answers
 * query_invoice with one page of a taxpayer's invoices issued between startTime and endTime
 * (yyyy-MM-dd, both days included). A call without a client id, or of another method, is refused.
 * It also holds each taxpayer's client credentials (configure), hands out access tokens for them,
 * and names the address of its file storage (system property aws.service.url, this machine by
 * default).
 */
package kd.imc.bdm.common.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.imc.bdm.common.dto.aws.AwsConfigDTO;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class AwsFpyService {

    private static final List<JSONObject> INVOICES = new CopyOnWriteArrayList<>();
    private static final Map<String, AwsConfigDTO> CONFIGS = new ConcurrentHashMap<>();
    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();

    public static AwsFpyService newInstance() {
        return new AwsFpyService();
    }

    public static void configure(String taxNo, String clientId, String clientSecret) {
        AwsConfigDTO config = new AwsConfigDTO();
        config.setClientId(clientId);
        config.setClientSecret(clientSecret);
        CONFIGS.put(taxNo, config);
    }

    /** null for a taxpayer without credentials. */
    public static AwsConfigDTO getAwsConfigByTaxNo(String taxNo) {
        return taxNo == null ? null : CONFIGS.get(taxNo);
    }

    public String getAccessToken(String clientId, String clientSecret) {
        boolean known = CONFIGS.values().stream().anyMatch(c -> c.getClientId().equals(clientId) && c.getClientSecret().equals(clientSecret));
        if (!known) {
            throw new IllegalArgumentException("invalid client " + clientId);
        }
        String token = UUID.randomUUID().toString();
        TOKENS.add(token);
        return token;
    }

    public String getBaseUrl() {
        return System.getProperty("aws.service.url", "http://localhost:8092/");
    }

    public String getProxy() {
        return System.getProperty("aws.service.proxy");
    }

    public static void publish(JSONObject invoice) {
        INVOICES.add(invoice);
    }

    public static void clear() {
        INVOICES.clear();
    }

    public JSONObject postAppJson(String method, long orgId, Map<String, Object> param, String clientId) {
        JSONObject result = new JSONObject();
        if (clientId == null || clientId.trim().isEmpty()) {
            result.put("errcode", "1003");
            result.put("description", "clientid不能为空");
            return result;
        }
        if (!"query_invoice".equals(method)) {
            result.put("errcode", "1002");
            result.put("description", "不支持的接口" + method);
            return result;
        }
        String start = String.valueOf(param.get("startTime"));
        String end = String.valueOf(param.get("endTime"));
        List<JSONObject> found = INVOICES.stream()
                .filter(invoice -> String.valueOf(param.get("taxNo")).equals(invoice.getString("salerTaxNo")))
                .filter(invoice -> {
                    String day = new SimpleDateFormat("yyyy-MM-dd").format(invoice.getDate("invoiceDate"));
                    return day.compareTo(start) >= 0 && day.compareTo(end) <= 0;
                }).collect(Collectors.toList());
        int pageNo = Integer.parseInt(String.valueOf(param.get("pageNo")));
        int pageSize = Integer.parseInt(String.valueOf(param.get("pageSize")));
        int from = Math.min((pageNo - 1) * pageSize, found.size());
        result.put("errcode", "0000");
        result.put("description", "成功");
        result.put("totalElement", found.size());
        result.put("totalPage", (found.size() + pageSize - 1) / pageSize);
        result.put("currentPage", pageNo);
        result.put("data", new JSONArray(found.subList(from, Math.min(from + pageSize, found.size())).stream()
                .map(invoice -> (Object) invoice.clone()).collect(Collectors.toList())));
        return result;
    }
}

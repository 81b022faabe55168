/*
 * Stand-in for the tax component, the program beside a tax device that issues invoices on it.
 * Each device (by its number, jqbh) has its own invoice code and hands out invoice numbers in
 * turn. It issues an invoice only when its lines add up to the header's amount and tax, issues
 * and reverses vehicle invoices, and refuses a request without a device or an unknown operation.
 * Its address comes from system property component.service.url (this machine by default).
 */
package kd.imc.bdm.common.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.imc.bdm.common.constant.ComponentInterfaceTypeEnum;
import kd.imc.bdm.common.dto.ComponentResponse;

public class ComponentServiceHelper {

    private static final Map<String, AtomicLong> NUMBERS = new ConcurrentHashMap<>();

    public static String getComponentRequestUrl(String jqbh) {
        return System.getProperty("component.service.url", "http://127.0.0.1:8091") + "/device/" + jqbh;
    }

    private static String deviceOf(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    private static JSONObject allocate(String jqbh) {
        String code = String.format("%010d", Math.abs((long) jqbh.hashCode()) % 10000000000L);
        long number = NUMBERS.computeIfAbsent(jqbh, key -> new AtomicLong()).incrementAndGet();
        JSONObject issued = new JSONObject();
        issued.put("invoicecode", code);
        issued.put("invoiceno", String.format("%08d", number));
        issued.put("issuetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        issued.put("checkcode", String.format("%020d", Math.abs((code + number).hashCode() * 7919L)));
        return issued;
    }

    private static JSONObject reply(String errcode, String description) {
        JSONObject reply = new JSONObject();
        reply.put("errcode", errcode);
        reply.put("description", description);
        return reply;
    }

    private static BigDecimal sum(JSONArray items, String field) {
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < items.size(); i++) {
            BigDecimal value = items.getJSONObject(i).getBigDecimal(field);
            total = total.add(value == null ? BigDecimal.ZERO : value);
        }
        return total;
    }

    /** Issues an invoice (reply: errcode, description, data) or reverses a vehicle invoice (errcode "0", sjd). */
    public static JSONObject doPost(String url, String requestJson) {
        JSONObject request = JSON.parseObject(requestJson);
        String jqbh = deviceOf(url);
        if (jqbh.isEmpty() || "null".equals(jqbh)) {
            return reply("1001", "设备编号不能为空");
        }
        String czlx = request.getString("czlx");
        if (ComponentInterfaceTypeEnum.VEHICLE_INVOICE_RED.getCzlx().equals(czlx)) {
            JSONObject issued = allocate(jqbh);
            JSONObject sjd = new JSONObject();
            sjd.put("fpdm", issued.get("invoicecode"));
            sjd.put("fphm", issued.get("invoiceno"));
            sjd.put("serialnum", request.getJSONObject("request").getString("fpdm") + request.getJSONObject("request").getString("fphm"));
            sjd.put("jym", issued.get("checkcode"));
            JSONObject reply = reply("0", "红冲成功");
            reply.put("sjd", sjd.toString());
            return reply;
        }
        if (!ComponentInterfaceTypeEnum.INVOICE_OPEN.getCzlx().equals(czlx)) {
            return reply("1002", "不支持的操作" + czlx);
        }
        JSONObject invoice = request.getJSONObject("request");
        JSONArray items = invoice.getJSONArray("items");
        if (items == null || items.isEmpty()) {
            return reply("2001", "发票明细不能为空");
        }
        if (sum(items, "amount").compareTo(invoice.getBigDecimal("invoiceamount")) != 0
                || sum(items, "tax").compareTo(invoice.getBigDecimal("totaltax")) != 0) {
            return reply("2002", "明细金额或税额合计与发票不一致");
        }
        JSONObject issued = allocate(jqbh);
        issued.put("fileurl", url + "/file/" + issued.getString("invoicecode") + issued.getString("invoiceno") + ".pdf");
        JSONObject reply = reply("0000", "开具成功");
        reply.put("data", issued);
        return reply;
    }

    /** Issues a vehicle invoice; the answer's body holds the code (fpdm), number (fphm), time (kprq) and check code (jym). */
    public static <T> ComponentResponse<T> doPost(String url, String requestJson, Class<T> type) {
        JSONObject request = JSON.parseObject(requestJson).getJSONObject("request");
        if (request == null || request.getString("total") == null) {
            return new ComponentResponse<>("2001", "价税合计不能为空", 0, null, null);
        }
        JSONObject issued = allocate(deviceOf(url));
        JSONObject body = new JSONObject();
        body.put("fpdm", issued.get("invoicecode"));
        body.put("fphm", issued.get("invoiceno"));
        body.put("kprq", issued.get("issuetime"));
        body.put("jym", issued.get("checkcode"));
        body.put("jshjje", request.getString("total"));
        return new ComponentResponse<>("0000", "开具成功", 1, body.toJavaObject(type), null);
    }
}

/*
 * Stand-in for the all-electronic invoice service (the electronic tax bureau's gateway), as far
 * as the login check goes: it keeps, per tax number, the session a user opened by logging in at
 * its web page (login), and answers a login check from that session. A tax number without a
 * session must log in by hand at the page whose address the answer carries. The page's address
 * comes from system property allele.service.url (this machine by default).
 * Requests (doPost) are answered for a tax number with an open session only. The credit quota is
 * the one the bureau granted (grantCreditQuota), less what blue invoices issued since used.
 * An invoice is issued (OPEN_INVOICE) when its lines add up to its amount and a blue one fits in
 * the quota left; it gets a serial number and a 20-digit invoice number in turn.
 */
package kd.imc.bdm.common.helper;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.imc.bdm.common.constant.allele.AllEleInterfaceTypeEnum;
import kd.imc.bdm.common.constant.allele.AllEleLonType;
import kd.imc.bdm.common.dto.allele.AllEleCreditQuotaResponseDTO;
import kd.imc.bdm.common.dto.allele.AllEleLoginResponseDTO;
import kd.imc.bdm.common.dto.allele.AllEleRequestDTO;
import kd.imc.bdm.common.dto.allele.AllEleResponseDTO;
import kd.bos.form.plugin.AbstractFormPlugin;

public class AllEleServiceHelper {

    private static final Map<String, AllEleLoginResponseDTO> SESSIONS = new ConcurrentHashMap<>();

    private static final Map<String, BigDecimal> GRANTED = new ConcurrentHashMap<>();

    private static final Map<String, BigDecimal> USED = new ConcurrentHashMap<>();

    private static final AtomicLong SEQUENCE = new AtomicLong();

    public static void grantCreditQuota(String taxNo, BigDecimal total) {
        GRANTED.put(taxNo, total);
    }

    private static String loginUrl(String taxNo) {
        return System.getProperty("allele.service.url", "http://127.0.0.1:8090") + "/login?taxNo=" + taxNo;
    }

    /** A user logged in at the web page for the tax number, with that account type; the bureau may still ask for identity authentication. */
    public static void login(String taxNo, int etaxAccountType, boolean needAuth) {
        AllEleLoginResponseDTO session = new AllEleLoginResponseDTO();
        session.setLoginType(AllEleLonType.MANUAL_LOGIN);
        session.setEtaxAccountType(etaxAccountType);
        session.setNeedAuth(needAuth);
        session.setLoginWebUrl(loginUrl(taxNo));
        SESSIONS.put(taxNo, session);
    }

    public static void logout(String taxNo) {
        SESSIONS.remove(taxNo);
    }

    public static AllEleResponseDTO<AllEleLoginResponseDTO> eleLogin(String taxNo, AllEleInterfaceTypeEnum type) {
        if (taxNo == null || taxNo.trim().isEmpty()) {
            return new AllEleResponseDTO<>(false, "1001", "税号不能为空", null);
        }
        AllEleLoginResponseDTO session = SESSIONS.get(taxNo);
        if (session == null) {
            session = new AllEleLoginResponseDTO();
            session.setLoginType(AllEleLonType.MANUAL_LOGIN);
            session.setLoginWebUrl(loginUrl(taxNo));
        }
        return new AllEleResponseDTO<>(true, "0000", "成功", session);
    }

    /** True, with the login page shown on the form, when the tax number has no usable session. */
    public static boolean isNeedLogin(AbstractFormPlugin that, Map<String, Object> param) {
        String taxNo = String.valueOf(param.get("salertaxno"));
        AllEleLoginResponseDTO session = SESSIONS.get(taxNo);
        if (session != null && !session.getNeedAuth()) {
            return false;
        }
        that.getView().showTipNotification("请先登录电子税务局：" + loginUrl(taxNo));
        return true;
    }

    public static <T> AllEleResponseDTO<T> doPost(String taxNo, AllEleRequestDTO request, Class<T> type) {
        AllEleLoginResponseDTO session = taxNo == null ? null : SESSIONS.get(taxNo);
        if (session == null || session.getNeedAuth()) {
            return new AllEleResponseDTO<>(false, "2001", "未登录或需要身份认证", null);
        }
        if (AllEleInterfaceTypeEnum.QUERY_CREDIT_QUOTA.getRequestPath().equals(request.getRequest_path())) {
            AllEleCreditQuotaResponseDTO quota = new AllEleCreditQuotaResponseDTO();
            BigDecimal total = GRANTED.get(taxNo);
            if (total != null) {
                quota.setTotalVolume(total.toPlainString());
                quota.setAvailableVolume(total.subtract(USED.getOrDefault(taxNo, BigDecimal.ZERO)).toPlainString());
            }
            return new AllEleResponseDTO<>(true, "0000", "成功", type.cast(quota));
        }
        if (AllEleInterfaceTypeEnum.OPEN_INVOICE.getRequestPath().equals(request.getRequest_path())) {
            return openInvoice(taxNo, (JSONObject) JSON.toJSON(request), type);
        }
        return new AllEleResponseDTO<>(false, "1002", "不支持的接口" + request.getRequest_path(), null);
    }

    private static synchronized <T> AllEleResponseDTO<T> openInvoice(String taxNo, JSONObject invoice, Class<T> type) {
        BigDecimal amount = invoice.getBigDecimal("invoiceAmount");
        if (amount == null || invoice.getJSONArray("items") == null || invoice.getJSONArray("items").isEmpty()) {
            return new AllEleResponseDTO<>(false, "3001", "发票金额和明细不能为空", null);
        }
        BigDecimal sum = invoice.getJSONArray("items").stream()
                .map(item -> ((JSONObject) item).getBigDecimal("amount")).reduce(BigDecimal.ZERO, BigDecimal::add);
        if (sum.compareTo(amount) != 0) {
            return new AllEleResponseDTO<>(false, "3002", "明细金额合计与发票金额不一致", null);
        }
        BigDecimal used = USED.getOrDefault(taxNo, BigDecimal.ZERO);
        if (amount.signum() > 0 && used.add(amount).compareTo(GRANTED.getOrDefault(taxNo, BigDecimal.ZERO)) > 0) {
            return new AllEleResponseDTO<>(false, "3003", "剩余授信额度不足", null);
        }
        if (amount.signum() > 0) {
            USED.put(taxNo, used.add(amount));
        }
        long sequence = SEQUENCE.incrementAndGet();
        Date now = new Date();
        JSONObject issued = new JSONObject();
        issued.put("serialNo", taxNo + new SimpleDateFormat("yyyyMMddHHmmss").format(now) + sequence);
        issued.put("invoiceNo", new SimpleDateFormat("yy").format(now) + String.format("%018d", sequence));
        issued.put("issueTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
        return new AllEleResponseDTO<>(true, "0000", "成功", issued.toJavaObject(type));
    }
}

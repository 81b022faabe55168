/*
 * Stand-in for the tax platform's (lqpt) credit quota service: the quota the platform granted a
 * taxpayer (grant), less what its issued invoices used (use). A taxpayer with no grant gets an
 * empty answer.
 */
package kd.imc.bdm.lqpt.service;

import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.imc.bdm.common.dto.allele.AllEleCreditQuotaResponseDTO;

public class SxedService {

    private static final Map<String, BigDecimal> GRANTED = new ConcurrentHashMap<>();
    private static final Map<String, BigDecimal> USED = new ConcurrentHashMap<>();

    public static void grant(String taxNo, BigDecimal total) {
        GRANTED.put(taxNo, total);
        USED.remove(taxNo);
    }

    /** Takes the amount from the taxpayer's quota; false, with nothing taken, when it does not cover it. */
    public static synchronized boolean use(String taxNo, BigDecimal amount) {
        BigDecimal total = GRANTED.get(taxNo);
        BigDecimal used = USED.getOrDefault(taxNo, BigDecimal.ZERO).add(amount);
        if (total == null || used.compareTo(total) > 0) {
            return false;
        }
        USED.put(taxNo, used);
        return true;
    }

    public AllEleCreditQuotaResponseDTO querySxed(String taxNo) {
        AllEleCreditQuotaResponseDTO quota = new AllEleCreditQuotaResponseDTO();
        BigDecimal total = GRANTED.get(taxNo);
        if (total != null) {
            quota.setTotalVolume(total.toPlainString());
            quota.setAvailableVolume(total.subtract(USED.getOrDefault(taxNo, BigDecimal.ZERO)).toPlainString());
        }
        return quota;
    }
}

/*
 * Stand-in for the tax platform's (lqpt) taxpayer check: the platform knows the taxpayers
 * registered with it, some of them marked as a risk. A risky or unknown seller may not issue.
 */
package kd.imc.bdm.lqpt.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDBizException;

public class TaxpayerService {

    private static final Map<String, Boolean> RISKY = new ConcurrentHashMap<>();

    public static void register(String taxNo, boolean risky) {
        RISKY.put(taxNo, risky);
    }

    /** False for a known taxpayer without risk; refuses an unknown or risky one. */
    public boolean isRiskTaxPayer(String taxNo) {
        Boolean risky = taxNo == null ? null : RISKY.get(taxNo);
        if (risky == null) {
            throw new KDBizException(String.format("税务平台未登记纳税人【%s】", taxNo));
        }
        if (risky) {
            throw new KDBizException(String.format("纳税人【%s】为风险纳税人，暂不能开票", taxNo));
        }
        return false;
    }
}

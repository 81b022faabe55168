/*
 * Stand-in for the tax platform's (lqpt) enterprise configuration service: the configuration of
 * each taxpayer set up on the platform (register), refusing one that is not.
 */
package kd.imc.bdm.lqpt.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.KDBizException;
import kd.imc.bdm.lqpt.model.LqEpConfig;

public class LqptService {

    private static final Map<String, LqEpConfig> CONFIGS = new ConcurrentHashMap<>();

    public static void register(LqEpConfig config) {
        CONFIGS.put(config.getNsrsbh(), config);
    }

    public LqEpConfig getLqEpConfig(String taxNo) {
        LqEpConfig config = taxNo == null ? null : CONFIGS.get(taxNo);
        if (config == null) {
            throw new KDBizException(String.format("纳税人【%s】未在税务平台配置", taxNo));
        }
        return config;
    }
}

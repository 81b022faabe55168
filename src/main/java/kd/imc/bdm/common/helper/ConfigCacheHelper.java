/*
 * Settings read by key, kept in the cache for a minute.
 */
package kd.imc.bdm.common.helper;

import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.ImcConfigUtil;

public class ConfigCacheHelper {

    /** The imc_config value whose key and subkey are the key; empty when unset. */
    public static String getCacheValue(String key) {
        String value = CacheHelper.get("imc_config_" + key);
        if (value == null) {
            value = ImcConfigUtil.getValue(key, key);
            value = value == null ? "" : value;
            CacheHelper.put("imc_config_" + key, value, 60);
        }
        return value;
    }
}

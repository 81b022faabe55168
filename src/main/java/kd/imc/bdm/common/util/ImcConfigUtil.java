/*
 * The invoice cloud's settings, stored as imc_config rows of key, subkey and value. A setting with
 * one value only is stored with its key as subkey too.
 */
package kd.imc.bdm.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.enums.CacheKeyEnum;

import org.apache.commons.lang3.StringUtils;

public class ImcConfigUtil {

    public static final String ENTITY = "imc_config";

    /** Every value of the key, by subkey. */
    public static Map<String, String> getValue(String key) {
        Map<String, String> values = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query(ENTITY, "subkey,value", new QFilter("key", "=", key).toArray())) {
            values.put(row.getString("subkey"), row.getString("value"));
        }
        return values;
    }

    /** The value under key and subkey, or null. */
    public static String getValue(String key, String subKey) {
        DynamicObject row = QueryServiceHelper.queryOne(ENTITY, "value",
                new QFilter("key", "=", key).and("subkey", "=", subKey).toArray());
        return row == null ? null : row.getString("value");
    }

    /** The setting's value, or its default when it is not set. */
    public static String getValue(CacheKeyEnum cacheKey) {
        String value = getValue(cacheKey.getKey(), cacheKey.getKey());
        return StringUtils.isBlank(value) ? cacheKey.getDefaultValue() : value;
    }
}

/*
 * The organization's rule for checking buyer phone numbers (imc_config key check_phone, subkey
 * the org id), kept in the cache for a minute.
 */
package kd.imc.bdm.common.helper.cache;

import org.apache.commons.lang3.StringUtils;

import kd.imc.bdm.common.constant.CheckPhoneEnum;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.ImcConfigUtil;

public class MsgAuthSettingCacheHelper {

    /** The CheckPhoneEnum code set for the organization; DEFAULT when unset. */
    public static String getCacheCheckPhoneByOrgId(Long orgId) {
        String key = "check_phone_" + orgId;
        String checkPhone = CacheHelper.get(key);
        if (checkPhone == null) {
            checkPhone = ImcConfigUtil.getValue("check_phone", String.valueOf(orgId));
            checkPhone = StringUtils.isBlank(checkPhone) ? CheckPhoneEnum.DEFAULT.getCode() : checkPhone;
            CacheHelper.put(key, checkPhone, 60);
        }
        return checkPhone;
    }
}

/*
 * Rules of invoice fields shared by checks.
 */
package kd.imc.bdm.common.helper;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.resource.ResManager;
import kd.imc.bdm.common.message.exception.MsgException;

public class InvoiceValidHelper {

    /** Up to three mobile numbers separated by ";", each of 11 digits beginning with 1; blank passes. */
    public static void checkMultiMobile(String mobiles) {
        if (StringUtils.isBlank(mobiles)) {
            return;
        }
        String[] mobileList = mobiles.split(";");
        if (mobileList.length > 3) {
            throw new MsgException(ResManager.loadKDString("购买方手机号不能超过3个", "InvoiceValidHelper_0", "imc-bdm-common"));
        }
        for (String mobile : mobileList) {
            if (!mobile.trim().matches("1\\d{10}")) {
                throw new MsgException(ResManager.loadKDString("购买方手机号格式不正确", "InvoiceValidHelper_1", "imc-bdm-common"));
            }
        }
    }
}

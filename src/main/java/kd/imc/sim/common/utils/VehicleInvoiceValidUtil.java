/*
 * Checks vehicle invoice field values in two styles. The check methods throw a MsgException with a
 * localized message at the first failure. The ...Message methods return that message, or an empty
 * string when the value passes, so callers can join several results into one report. Length is
 * counted in GBK bytes, and a blank value never counts as too long, so only the null checks report
 * emptiness.
 */
package kd.imc.sim.common.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.bdm.common.util.GBKUtils;
import kd.imc.sim.common.service.InvoiceCheckService;

/**
 * @Description 机动车辆发票参数校验：静态方法
 */
public class VehicleInvoiceValidUtil {

    // 校验的空及长度，报错文案1个，内置
    public static void checkNullAndLength(String val, int length, String description){
        // The null check runs first, so a blank value throws the emptiness message and never
        // reaches the length check.
        checkNull(val,description);
        checkLength(val,length,description);
    }

    // 只校验空，报错文案1个，内置
    public static void checkNull(String val, String description){
        if (StringUtils.isBlank(val)) {
            throw new MsgException(String.format(ResManager.loadKDString("%s不能为空","VehicleInvoiceValidUtil_3", "imc-sim-common"),description));
        }
    }
    // 只校验长度，报错文案1个，内置
    public static void checkLength(String val,int length ,String description){
        // Blank input passes here; a required field must also go through checkNull.
        if (StringUtils.isBlank(val)) {
            return;
        }
        // GBK counts bytes, not characters, so a value of 10 Chinese characters measures 20
        // against length.
        if (GBKUtils.getGBKLength(val)> length) {
            throw new MsgException(String.format(InvoiceCheckService.GBK_LEN_ERR_MSG_TEMPLATE(), description, length));
        }
    }

    // 校验的空及长度，返回多个校验的报错文案
    public static String checkNullAndLengthMessage(String val, int length, String description) {
        // A blank value gives only the null message and a non-blank one only a possible length
        // message, so at most one part is non-empty and a valid value gives "".
        return checkNullMessage(val, description) + checkLengthMessage(val, length, description);
    }

    // 只校验空，并返回报错文案
    public static String checkNullMessage(String val, String description) {
        if (StringUtils.isBlank(val)) {
            return String.format(ResManager.loadKDString("%s不能为空;","VehicleInvoiceValidUtil_4", "imc-sim-common"), description);
        }
        return "";
    }
    // 只校验长度，并返回报错文案
    public static String checkLengthMessage(String val,int length ,String description) {
        if (StringUtils.isBlank(val)) {
            return "";
        }
        if (GBKUtils.getGBKLength(val)> length) {
            // The trailing semicolon keeps messages apart when several results are joined.
            return String.format(InvoiceCheckService.GBK_LEN_ERR_MSG_TEMPLATE(), description, length)+";";
        }
        return "";
    }

    // 校验数字,必传
    public static String checkIsNumberMessage(String val ,String description) {
        // Blank is tested before the numeric test, so at most one message comes back for a value.
        if (StringUtils.isBlank(val)) {
            return String.format(ResManager.loadKDString("%s不能为空","VehicleInvoiceValidUtil_3", "imc-sim-common"), description);
        }
        if (!BigDecimalUtil.isNumber(val)) {
            return String.format(ResManager.loadKDString("%s必须为数值类型","VehicleInvoiceValidUtil_5", "imc-sim-common"), description);
        }
        return "";
    }

}

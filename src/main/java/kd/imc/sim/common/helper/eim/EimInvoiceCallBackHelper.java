/*
 * Orders of the invoice management system (systemsource EIM) are told once their invoice is issued.
 */
package kd.imc.sim.common.helper.eim;

import kd.bos.dataentity.entity.DynamicObject;
import kd.imc.bdm.common.constant.OpenApiCallbackInterfaceCodeEnum;
import kd.imc.bdm.common.util.CallbackHelperUtil;

public class EimInvoiceCallBackHelper {

    public static void callBackOrder(DynamicObject invoice) {
        if (CallbackHelperUtil.EIM_SYSTEM_SOURCE.equals(invoice.getString("systemsource"))) {
            CallbackHelperUtil.sendCallbackMessage(invoice, CallbackHelperUtil.EIM_SYSTEM_SOURCE,
                    OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode());
        }
    }
}

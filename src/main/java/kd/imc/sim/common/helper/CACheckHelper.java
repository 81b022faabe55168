/*
 * The CA certificate of a tax device: usable until the expiry date held on the device record
 * (bdm_equipment caexpiretime); a device without one needs no certificate.
 */
package kd.imc.sim.common.helper;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.model.BaseInvoice;
import kd.imc.bdm.common.util.EquipmentUtil;

public class CACheckHelper {

    public static void checkCaIsAvailable(BaseInvoice invoice, String salerTaxNo) {
        DynamicObject equipment = BusinessDataServiceHelper.loadSingle(EquipmentUtil.ENTITY, "caexpiretime",
                new QFilter("number", "=", invoice.getJqbh()).and("taxno", "=", salerTaxNo).toArray());
        Date expireTime = equipment == null ? null : equipment.getDate("caexpiretime");
        if (expireTime != null && expireTime.before(new Date())) {
            throw new MsgException(String.format(ResManager.loadKDString("设备%s的CA证书已过期", "CACheckHelper_0", "imc-sim-common"), invoice.getJqbh()));
        }
    }
}

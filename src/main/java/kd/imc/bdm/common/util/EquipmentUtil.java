/*
 * Tax devices (bdm_equipment: number, taxno, equipmenttype) registered under seller tax numbers.
 */
package kd.imc.bdm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.model.BaseInvoice;

public class EquipmentUtil {

    public static final String ENTITY = "bdm_equipment";

    /** The device with the number under the seller tax number, or null. */
    public static DynamicObject getEquipmentDynamicObjectByDevNo(String jqbh, String salerTaxNo) {
        return BusinessDataServiceHelper.loadSingle(ENTITY, "id,number,taxno,equipmenttype",
                new QFilter("number", "=", jqbh).and("taxno", "=", salerTaxNo).toArray());
    }

    /** The invoice's device must be registered under the seller tax number. */
    public static void checkEquipment(BaseInvoice invoice, String salerTaxNo) {
        if (getEquipmentDynamicObjectByDevNo(invoice.getJqbh(), salerTaxNo) == null) {
            throw new MsgException(String.format(ResManager.loadKDString("销方税号%1$s下不存在设备编号%2$s", "EquipmentUtil_0", "imc-bdm-common"),
                    salerTaxNo, invoice.getJqbh()));
        }
    }
}

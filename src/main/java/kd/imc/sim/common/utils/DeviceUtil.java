/*
 * Device lookups by device number.
 */
package kd.imc.sim.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.util.EquipmentUtil;

public class DeviceUtil {

    /** The equipment type of the device, or null for an unknown device. */
    public static String getDevType(String jqbh) {
        DynamicObject equipment = BusinessDataServiceHelper.loadSingle(EquipmentUtil.ENTITY, "equipmenttype",
                new QFilter("number", "=", jqbh).toArray());
        return equipment == null ? null : equipment.getString("equipmenttype");
    }
}

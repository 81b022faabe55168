/*
 * Interface mappings of business systems (sim_class_mapping).
 */
package kd.imc.sim.common.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SimClassMappingService {

    /** The first mapping the filter selects, or null. */
    public static DynamicObject getInterfaceByCondition(QFilter filter) {
        return BusinessDataServiceHelper.loadSingle("sim_class_mapping", "", filter.toArray());
    }
}

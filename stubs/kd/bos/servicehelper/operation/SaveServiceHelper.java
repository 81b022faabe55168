/*
 * Stand-in for the platform's save service: writes data objects into the in-memory store.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] objects) {
        return DataStore.save(objects);
    }

    public static Object[] update(DynamicObject[] objects) {
        return DataStore.save(objects);
    }

    public static void update(DynamicObject object) {
        DataStore.save(object);
    }
}

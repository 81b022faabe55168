/*
 * Saves the module's data objects through the platform's save service; an empty batch is skipped.
 */
package kd.imc.bdm.common.helper;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class ImcSaveServiceHelper {

    /**
     * An empty or null argument returns an empty array without calling the platform's save
     * service, so callers may pass an empty batch; otherwise the platform's result comes back
     * unchanged.
     */
    public static Object[] save(DynamicObject... objects) {
        return objects == null || objects.length == 0 ? new Object[0] : SaveServiceHelper.save(objects);
    }

    /**
     * The collection overloads copy into an array and reuse the array path, so a null collection
     * fails with NullPointerException before that empty check.
     */
    public static Object[] save(Collection<DynamicObject> objects) {
        return save(objects.toArray(new DynamicObject[0]));
    }

    public static Object[] update(DynamicObject... objects) {
        return objects == null || objects.length == 0 ? new Object[0] : SaveServiceHelper.update(objects);
    }

    public static Object[] update(Collection<DynamicObject> objects) {
        return update(objects.toArray(new DynamicObject[0]));
    }
}

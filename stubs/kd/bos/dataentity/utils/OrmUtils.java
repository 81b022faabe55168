/*
 * Stand-in for the platform's ORM helper: copies a data object.
 */
package kd.bos.dataentity.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

public class OrmUtils {

    /** A deep copy; without onlyDbProperty/clearPrimaryKey distinctions here except the key. */
    public static Object clone(DynamicObject source, boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
        DynamicObject copy = DataStore.copy(source);
        if (clearPrimaryKeyValue) {
            copy.set("id", 0L);
        }
        return copy;
    }
}

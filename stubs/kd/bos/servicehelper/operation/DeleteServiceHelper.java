/*
 * Stand-in for the platform's delete service: removes rows of the in-memory store.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

public class DeleteServiceHelper {

    public static int delete(String entityName, QFilter[] filters) {
        return DataStore.delete(entityName, filters);
    }

    public static void delete(IDataEntityType type, Object[] pks) {
        DataStore.delete(type.getName(), pks);
    }
}

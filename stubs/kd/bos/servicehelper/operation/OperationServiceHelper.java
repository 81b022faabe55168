/*
 * Stand-in for the platform's operation service: "delete" removes the objects, any other
 * operation (save, submit, write-back save, ...) saves the objects it is given. An operation
 * handler registered for an entity and operation runs instead.
 */
package kd.bos.servicehelper.operation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.DataStore;

public class OperationServiceHelper {

    private static final Map<String, BiFunction<String, Object[], OperationResult>> HANDLERS = new ConcurrentHashMap<>();

    public static void register(String operation, String entityName, BiFunction<String, Object[], OperationResult> handler) {
        HANDLERS.put(operation + "@" + entityName, handler);
    }

    /**
     * The option argument is ignored in this stub, unlike the platform's operation service, which
     * passes the option's variables on to the operation it runs.
     */
    public static OperationResult executeOperate(String operation, String entityName, Object[] data, OperateOption option) {
        BiFunction<String, Object[], OperationResult> handler = HANDLERS.get(operation + "@" + entityName);
        if (handler != null) {
            return handler.apply(entityName, data);
        }
        OperationResult result = new OperationResult();
        for (Object item : data) {
            Object pk = item instanceof DynamicObject ? ((DynamicObject) item).getPkValue() : item;
            if ("delete".equals(operation)) {
                DataStore.delete(entityName, new Object[]{pk});
            } else if (item instanceof DynamicObject) {
                DataStore.save((DynamicObject) item);
                pk = ((DynamicObject) item).getPkValue();
            }
            result.getSuccessPkIds().add(pk);
        }
        return result;
    }

    public static OperationResult executeOperate(String operation, String entityName, DynamicObject[] data, OperateOption option) {
        return executeOperate(operation, entityName, (Object[]) data, option);
    }
}

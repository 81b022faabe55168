/*
 * Helpers for reading data objects.
 */
package kd.imc.bdm.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicObjectUtil {

    /** The id a value stands for: a referenced object's primary key, a number, or a numeric text; else 0. */
    public static Long getDynamicObjectLongValue(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value != null && value.toString().trim().matches("-?\\d+")) {
            return Long.parseLong(value.toString().trim());
        }
        return 0L;
    }

    /** Whether the object's entity has the field. */
    public static boolean checkDynamicObjectHasField(DynamicObject object, String field) {
        return object != null && (object.containsProperty(field)
                || object.getDataEntityType().getProperties().stream().anyMatch(p -> p.getName().equals(field)));
    }
}

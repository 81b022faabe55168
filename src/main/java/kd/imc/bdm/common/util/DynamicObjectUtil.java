/*
 * Helpers for reading data objects.
 */
package kd.imc.bdm.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.imc.bdm.common.annotation.BeanField;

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

    /**
     * A bean of the class whose fields take the object's values: plain fields (texts, numbers,
     * dates, flags) the property of the same name or the one @BeanField names, list fields the
     * rows of the entry collection @BeanField names, each row made a bean of the list's type.
     */
    public static <T> T dynamicObject2Bean(Class<T> beanClass, DynamicObject object) {
        try {
            T bean = beanClass.getDeclaredConstructor().newInstance();
            for (Class<?> type = beanClass; type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    BeanField mapping = field.getAnnotation(BeanField.class);
                    String name = mapping == null ? field.getName().toLowerCase() : mapping.value();
                    if (!object.containsProperty(name) || object.get(name) == null || Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    field.setAccessible(true);
                    if (List.class.isAssignableFrom(field.getType()) && object.get(name) instanceof DynamicObjectCollection) {
                        Class<?> rowClass = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                        List<Object> rows = new ArrayList<>();
                        for (DynamicObject row : object.getDynamicObjectCollection(name)) {
                            rows.add(dynamicObject2Bean(rowClass, row));
                        }
                        // An empty entry leaves the list unset: checkInvoice reports a missing list.
                        field.set(bean, rows.isEmpty() ? null : rows);
                    } else if (isPlain(field)) {
                        Object value = plainValue(field.getType(), object, name);
                        if (!field.getType().isPrimitive() || value != null) {
                            field.set(bean, value);
                        }
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object plainValue(Class<?> fieldType, DynamicObject object, String name) {
        Object value = object.get(name);
        if (fieldType == String.class) {
            return value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value) : object.getString(name);
        }
        if (fieldType == BigDecimal.class) {
            return object.getBigDecimal(name);
        }
        if (fieldType == Long.class || fieldType == long.class) {
            return getDynamicObjectLongValue(value);
        }
        if (fieldType == Integer.class || fieldType == int.class) {
            return getDynamicObjectLongValue(value).intValue();
        }
        if (fieldType == Boolean.class || fieldType == boolean.class) {
            return object.getBoolean(name);
        }
        return Date.class.isAssignableFrom(fieldType) ? object.getDate(name) : value;
    }

    /**
     * Sets the object's properties from the bean's plain fields of the same name that hold a
     * value, and adds a row to the entry collection @BeanField names for each element of a list
     * field; returns the object.
     */
    public static DynamicObject bean2DynamicObject(Object bean, DynamicObject object) {
        for (Class<?> type = bean.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                try {
                    field.setAccessible(true);
                    Object value = field.get(bean);
                    BeanField mapping = field.getAnnotation(BeanField.class);
                    if (isPlain(field) && value != null) {
                        object.set(field.getName().toLowerCase(), value);
                    } else if (value instanceof List && mapping != null) {
                        DynamicObjectCollection rows = object.getDynamicObjectCollection(mapping.value());
                        for (Object row : (List<?>) value) {
                            bean2DynamicObject(row, rows.addNew());
                        }
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return object;
    }

    private static boolean isPlain(Field field) {
        Class<?> type = field.getType();
        return !Modifier.isStatic(field.getModifiers()) && (type.isPrimitive() || type == String.class
                || Number.class.isAssignableFrom(type) || type == Boolean.class || Date.class.isAssignableFrom(type));
    }
}

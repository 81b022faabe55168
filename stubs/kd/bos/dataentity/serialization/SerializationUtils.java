/*
 * Stand-in for the platform's serialization helper, on fastjson. Data objects are written as the
 * map of their values.
 */
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;

public class SerializationUtils {

    public static String toJsonString(Object object) {
        return JSON.toJSONString(plain(object), SerializerFeature.WriteDateUseDateFormat);
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    private static Object plain(Object object) {
        if (object instanceof DynamicObject) {
            java.util.Map<String, Object> map = new java.util.LinkedHashMap<>();
            ((DynamicObject) object).getValues().forEach((k, v) -> map.put(k, plain(v)));
            return map;
        }
        if (object instanceof java.util.Collection) {
            java.util.List<Object> list = new java.util.ArrayList<>();
            ((java.util.Collection<?>) object).forEach(v -> list.add(plain(v)));
            return list;
        }
        if (object instanceof Object[]) {
            return plain(java.util.Arrays.asList((Object[]) object));
        }
        return object;
    }
}

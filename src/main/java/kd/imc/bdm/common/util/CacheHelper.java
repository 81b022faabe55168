/*
 * The module's text cache, held in this process: a value lives until it is removed or, when put
 * with a timeout, until that many seconds have passed.
 */
package kd.imc.bdm.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheHelper {

    private static final Map<String, String> VALUES = new ConcurrentHashMap<>();
    private static final Map<String, Long> EXPIRES = new ConcurrentHashMap<>();

    public static String get(String key) {
        Long expire = EXPIRES.get(key);
        if (expire != null && expire < System.currentTimeMillis()) {
            remove(key);
        }
        return VALUES.get(key);
    }

    public static void put(String key, String value) {
        EXPIRES.remove(key);
        putValue(key, value);
    }

    public static void put(String key, String value, int timeoutSeconds) {
        EXPIRES.put(key, System.currentTimeMillis() + timeoutSeconds * 1000L);
        putValue(key, value);
    }

    public static void remove(String key) {
        VALUES.remove(key);
        EXPIRES.remove(key);
    }

    private static void putValue(String key, String value) {
        if (value == null) {
            VALUES.remove(key);
        } else {
            VALUES.put(key, value);
        }
    }
}

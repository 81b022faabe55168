/*
 * Stand-in for the platform's micro-service dispatcher: calls handlers registered in this process
 * by cloud, app, service and method; an unknown service throws.
 */
package kd.bos.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import kd.bos.exception.KDBizException;

public class DispatchServiceHelper {

    private static final Map<String, Function<Object[], Object>> HANDLERS = new ConcurrentHashMap<>();

    public static void register(String cloud, String app, String service, String method, Function<Object[], Object> handler) {
        HANDLERS.put(String.join("/", cloud, app, service, method), handler);
    }

    public static boolean exists(String cloud, String app, String service, String method) {
        return HANDLERS.containsKey(String.join("/", cloud, app, service, method));
    }

    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        Function<Object[], Object> handler = HANDLERS.get(String.join("/", cloud, app, service, method));
        if (handler == null) {
            throw new KDBizException("service not found: " + String.join("/", cloud, app, service, method));
        }
        // The handler gets the caller's argument array itself, with nothing serialized on the way,
        // as a remote service call would do.
        return handler.apply(args);
    }
}

// Stand-in for the platform's service dispatch: calls the handler the host registered.
package kd.bos.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class DispatchServiceHelper {

    private static final Map<String, Function<Object[], Object>> HANDLERS = new ConcurrentHashMap<>();

    public static void register(String cloudId, String appId, String serviceName, String methodName,
            Function<Object[], Object> handler) {
        HANDLERS.put(String.join("/", cloudId, appId, serviceName, methodName), handler);
    }

    /**
     * The call goes to a handler registered in this process, where the platform dispatches to the
     * deployed service named by these arguments.
     */
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
            Object... params) {
        String key = String.join("/", cloudId, appId, serviceName, methodName);
        Function<Object[], Object> handler = HANDLERS.get(key);
        if (handler == null) {
            throw new IllegalStateException("No service registered for " + key);
        }
        return handler.apply(params);
    }
}

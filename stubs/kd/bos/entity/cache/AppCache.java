// Stand-in for the platform's app cache: in memory, one per app name, values kept apart per account.
package kd.bos.entity.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppCache implements IAppCache {

    private static final Map<String, AppCache> CACHES = new ConcurrentHashMap<>();

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public static IAppCache get(String appName) {
        return CACHES.computeIfAbsent(appName, name -> new AppCache());
    }

    public <T> T get(String key, Class<T> type) {
        return type.cast(values.get(CacheKeyUtil.getAcctId() + "/" + key));
    }

    public void put(String key, Object value) {
        values.put(CacheKeyUtil.getAcctId() + "/" + key, value);
    }
}

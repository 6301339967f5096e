// Stand-in for the host's common service manager: implementations registered by interface.
package com.bytedance.news.common.service.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceManager {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    public static <T> T getService(Class<T> cls) {
        return cls.cast(SERVICES.get(cls));
    }

    /**
     * How a host registers an implementation.
     */
    public static <T> void registerService(Class<T> cls, T impl) {
        SERVICES.put(cls, impl);
    }
}

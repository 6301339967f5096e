// Stand-in for the host framework's ServiceManager: a singleton holding implementations by interface.
package com.ss.android.ugc.aweme.framework.services;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();

    private final Map<Class<?>, Object> mServices = new ConcurrentHashMap<>();

    private ServiceManager() {
    }

    public static ServiceManager get() {
        return INSTANCE;
    }

    public <T> T getService(Class<T> cls) {
        return cls.cast(mServices.get(cls));
    }

    /**
     * How a host registers an implementation.
     */
    public <T> void registerService(Class<T> cls, T impl) {
        mServices.put(cls, impl);
    }
}

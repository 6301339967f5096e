// Stand-in for the host's UG service registry: process-wide services by interface, with change listeners.
package com.bytedance.ug.sdk.service;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class UgServiceMgr {
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();
    private static final Map<Class<?>, List<UgServiceListener<?>>> LISTENERS = new ConcurrentHashMap<>();

    public static <T> T get(Class<T> cls) {
        return cls.cast(SERVICES.get(cls));
    }

    /**
     * Registers impl for cls and tells the listeners of cls.
     */
    @SuppressWarnings("unchecked")
    public static <T> void set(Class<T> cls, T impl) {
        SERVICES.put(cls, impl);
        List<UgServiceListener<?>> listeners = LISTENERS.get(cls);
        if (listeners != null) {
            for (UgServiceListener<?> listener : listeners) {
                ((UgServiceListener<T>) listener).serviceChange(cls, impl);
            }
        }
    }

    public static <T> void addListener(Class<T> cls, UgServiceListener<T> listener) {
        List<UgServiceListener<?>> listeners = LISTENERS.get(cls);
        if (listeners == null) {
            synchronized (LISTENERS) {
                listeners = LISTENERS.get(cls);
                if (listeners == null) {
                    listeners = new CopyOnWriteArrayList<>();
                    LISTENERS.put(cls, listeners);
                }
            }
        }
        listeners.add(listener);
    }

    public static void removeListener(UgServiceListener<?> listener) {
        for (List<UgServiceListener<?>> listeners : LISTENERS.values()) {
            listeners.remove(listener);
        }
    }
}

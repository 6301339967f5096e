// Stand-in for the settings framework's InstanceCache: one shared instance per class, made by a creator.
package com.bytedance.news.common.settings.internal;

import java.util.concurrent.ConcurrentHashMap;

public class InstanceCache {
    private static final ConcurrentHashMap<Class<?>, Object> INSTANCES = new ConcurrentHashMap<>();

    public static <T> T obtain(Class<T> clazz, InstanceCreator creator) {
        Object instance = INSTANCES.get(clazz);
        if (instance == null) {
            synchronized (INSTANCES) {
                instance = INSTANCES.get(clazz);
                if (instance == null) {
                    instance = creator.create(clazz);
                    if (instance != null) {
                        INSTANCES.put(clazz, instance);
                    }
                }
            }
        }
        return clazz.cast(instance);
    }
}

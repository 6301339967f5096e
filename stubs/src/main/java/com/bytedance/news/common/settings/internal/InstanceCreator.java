// Stand-in for the settings framework's InstanceCreator: makes converter instances for InstanceCache.
package com.bytedance.news.common.settings.internal;

public interface InstanceCreator {
    <T> T create(Class<T> clazz);
}

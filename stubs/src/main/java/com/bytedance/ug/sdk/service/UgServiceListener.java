// Stand-in for the host's UG service registry listener: told when a service is set.
package com.bytedance.ug.sdk.service;

public interface UgServiceListener<T> {
    void serviceChange(Class<T> cls, T obj);
}

// Stand-in for the host router's IInterceptorInitializer: a module's generated interceptor lists.
package com.bytedance.router;

import com.bytedance.router.interceptor.IInterceptor;

import java.util.List;
import java.util.Map;

public interface IInterceptorInitializer {
    void initAssignInterceptors(Map<String, IInterceptor> map);

    void initInterceptors(List<IInterceptor> list);

    void initSafeInterceptors(List<IInterceptor> list);
}

// Stand-in for the host router's IInterceptor: the type of the router's interceptors.
package com.bytedance.router.interceptor;

public interface IInterceptor {
}

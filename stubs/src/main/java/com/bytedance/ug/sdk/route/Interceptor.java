// Stand-in for the host router's Interceptor: may consume a route before it opens.
package com.bytedance.ug.sdk.route;

public interface Interceptor {
    /**
     * True when the route is consumed.
     */
    boolean intercept(Request request);

    /**
     * Higher runs first.
     */
    int priority();
}

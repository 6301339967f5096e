// Stand-in for the outside network library: a service method's pending HTTP call.
package com.bytedance.retrofit2;

public interface Call<T> {
    /**
     * Runs the request through the interceptor chain and converts the body; null when an
     * interceptor blocked the request (proceed(null)).
     */
    <R> SsResponse<R> execute() throws Exception;
}

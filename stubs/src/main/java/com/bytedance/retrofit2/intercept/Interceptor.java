// Stand-in for the outside network library: a link in the request chain.
package com.bytedance.retrofit2.intercept;

import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Request;

public interface Interceptor {
    SsResponse intercept(Chain chain) throws Exception;

    interface Chain {
        /** The request handed on by the previous link; null when it blocked the request. */
        Request request();

        /** Runs the rest of the chain; proceed(null) passes a blocked request on and ends with null. */
        SsResponse proceed(Request request) throws Exception;
    }
}

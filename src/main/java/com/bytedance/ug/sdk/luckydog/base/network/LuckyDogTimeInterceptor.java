/*
 * Adds a client wall-clock timestamp header to requests whose path
 * InterceptorUtil.isActivitySDKUrl accepts, forwards them, then reads the response headers. It
 * feeds the server timestamp into the time manager and stores the environment header value. Other
 * requests pass through unchanged. The elapsed-realtime mark taken before proceeding is handed to
 * the response step, so the time manager can relate the server's send time to the local monotonic
 * clock.
 */
package com.bytedance.ug.sdk.luckydog.base.network;

import android.os.SystemClock;

import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogLocalStorage;
import com.bytedance.ug.sdk.luckydog.base.time.TimeManager;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 在拦截器中记录手机时间和服务端时间差
 */
public class LuckyDogTimeInterceptor implements Interceptor {

    private static final String TAG = "LuckyDogTimeInterceptor";

    @Override
    public SsResponse intercept(Chain chain) throws Exception {
        Request request = chain.request();

        if (request == null) {
            // With no request there is nothing to tag, so the chain continues as is.
            return chain.proceed(null);
        }

        if (InterceptorUtil.isActivitySDKUrl(request.getPath())) {
            // Taken from the monotonic clock before the network call, so a change to the device's
            // wall clock does not shift it.
            long requestToNetworkMillis = SystemClock.elapsedRealtime();
            // Builds a new header list rather than changing the original request; existing headers
            // are copied first, so the timestamp header comes after them.
            List<Header> headers = requestIntercept(request);
            SsResponse response = chain.proceed(request.newBuilder().headers(headers).build());
            responseIntercept(response, requestToNetworkMillis);
            return response;
        }

        return chain.proceed(request);
    }

    private List<Header> requestIntercept(Request request) {
        List<Header> headers = new ArrayList<>();
        if (request.getHeaders() != null) {
            headers.addAll(request.getHeaders());
        }
        Header timestampHeader = new Header("X-Bdn-Client-Timestamp", String.valueOf(System.currentTimeMillis()));
        headers.add(timestampHeader);
        return headers;
    }

    private void responseIntercept(SsResponse response, long requestToNetworkMillis) {
        try {
            List<Header> headers = response.headers();
            if (headers == null) {
                return;
            }

            long serverSendMillis = 0;

            for (Header item : headers) {
                if (item == null) continue;
                if ("X-Bdn-Timestamp".equalsIgnoreCase(item.getName())) {
                    // If the header appears more than once, the last value wins. A non-numeric
                    // value throws and is caught below, which skips any later headers and the time
                    // calculation.
                    serverSendMillis = Long.parseLong(item.getValue());
                } else if (NetUtil.SERVER_BDN_ENV.equalsIgnoreCase(item.getName())) {
                    LuckyDogLocalStorage.setBdnEnv(item.getValue());
                }
            }

            // Called even when no timestamp header was found, in which case serverSendMillis is
            // still 0.
            TimeManager.inst().calculateTime(serverSendMillis, requestToNetworkMillis);
        } catch (Throwable t) {
            if (LuckyDogLogger.debug()) {
                LuckyDogLogger.e(TAG, "time manager:" + t.getLocalizedMessage());
            }
        }
    }

}

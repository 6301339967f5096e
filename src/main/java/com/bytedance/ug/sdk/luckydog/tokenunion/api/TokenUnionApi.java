package com.bytedance.ug.sdk.luckydog.tokenunion.api;

import com.bytedance.ttnet.utils.RetrofitUtils;
import com.bytedance.ug.sdk.luckydog.tokenunion.utils.TokenUnionLogger;

/**
 * Loads the token union implementation by name and adds it to the network interceptors.
 */
public class TokenUnionApi {

    private static final String TAG = "TokenUnionApi";

    /**
     * Null until the load succeeds. It stays null when the class is missing or of the wrong type,
     * since the cast comes before the assignment.
     */
    private static ITokenUnionSDKApi sTokenUnionSDKApi;
    private static boolean sInitTokenUnionSDKApi;

    /**
     * The flag is set before the reflective load, so the load is tried once and the interceptor
     * is added at most once, however often this is called.
     */
    public static synchronized void setPluginReady() {
        if (sInitTokenUnionSDKApi) {
            return;
        }
        sInitTokenUnionSDKApi = true;
        try {
            // newInstance needs a public no-arg constructor. Any failure is only logged, and the
            // flag set above means no retry.
            sTokenUnionSDKApi = (ITokenUnionSDKApi) Class.forName("com.bytedance.ug.sdk.luckydog.tokenunion.keep.TokenUnionImpl").newInstance();
            RetrofitUtils.addInterceptor(sTokenUnionSDKApi);
            TokenUnionLogger.i(TAG, "setPluginReady, interceptor added");
        } catch (Throwable throwable) {
            TokenUnionLogger.e(TAG, "setPluginReady failed: " + throwable);
        }
    }
}

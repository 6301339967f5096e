/*
 * Lazily creates one debug implementation by reflection and caches it in static fields for later
 * calls.
 */
package com.bytedance.ug.sdk.luckydog.debug.api.manager;

import com.bytedance.ug.sdk.luckydog.debug.api.ILuckyDogSDKDebugApi;

public class DependManager {

    private static ILuckyDogSDKDebugApi sLuckyDogSDKDebugApi;
    private static boolean sInitLuckyDogSDKDebugApi;

    public static ILuckyDogSDKDebugApi getLuckyDogDebugImpl() {
        if (sLuckyDogSDKDebugApi != null) {
            return sLuckyDogSDKDebugApi;
        }
        // The flag is set before the reflective load, so after a failed load every later call
        // returns null at once instead of retrying.
        if (sInitLuckyDogSDKDebugApi) {
            return null;
        }
        sInitLuckyDogSDKDebugApi = true;
        try {
            sLuckyDogSDKDebugApi = (ILuckyDogSDKDebugApi) Class.forName("com.bytedance.ug.sdk.luckydog.debug.keep.LuckyDogDebugImpl").newInstance();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return sLuckyDogSDKDebugApi;
    }
}

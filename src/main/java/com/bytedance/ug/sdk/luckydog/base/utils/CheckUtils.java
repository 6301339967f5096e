/*
 * Debug-only checking hooks. Every method returns at once unless the SDK config reports debug
 * mode. Otherwise it either forwards to the debug implementation from DependManager, skipping the
 * call when that is null, or reports a result to CheckToolSDK under the SDK name.
 */
package com.bytedance.ug.sdk.luckydog.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;
import com.bytedance.ug.sdk.luckydog.debug.api.ILuckyDogSDKDebugApi;
import com.bytedance.ug.sdk.luckydog.debug.api.manager.DependManager;
import com.bytedance.ug.sdk.tools.check.api.CheckToolSDK;

public class CheckUtils {
    private static final String TAG = "CheckUtils";
    public static final String SDK_NAME = "LuckyDog";

    public static void init(Context context) {
        if (!LuckyDogSDKConfigManager.getInstance().isDebug()) {
            return;
        }

        ILuckyDogSDKDebugApi luckyDogSDKDebugApi = DependManager.getLuckyDogDebugImpl();
        if (luckyDogSDKDebugApi != null) {
            luckyDogSDKDebugApi.init(context);
        }
    }

    public static void onCheckStaticEvent(String source, String apiMethodName, int resCode, String msg) {
        if (!LuckyDogSDKConfigManager.getInstance().isDebug()) {
            return;
        }

        // The check name joins source and method with an underscore: source popup and method show
        // give popup_show. resCode is not passed on.
        CheckToolSDK.checkSuccess(SDK_NAME, source + "_" + apiMethodName, msg);
    }

    public static void onCheckErrorEvent(String source, String apiMethodName, int resCode, String msg) {
        if (!LuckyDogSDKConfigManager.getInstance().isDebug()) {
            return;
        }

        // Failures are always reported with code -1, whatever resCode holds.
        CheckToolSDK.checkFailed(SDK_NAME, source + "_" + apiMethodName, -1, msg);
    }

    public static void checkUrlParams(String apiMethodName, String method, String url) {
        if (!LuckyDogSDKConfigManager.getInstance().isDebug()) {
            return;
        }

        // A null or empty URL has nothing to check, so the debug implementation is not called.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        ILuckyDogSDKDebugApi luckyDogSDKDebugApi = DependManager.getLuckyDogDebugImpl();
        if (luckyDogSDKDebugApi != null) {
            luckyDogSDKDebugApi.checkUrlParams(apiMethodName, method, url);
        }
    }

    public static void checkSchemaParams(String apiMethodName, String tag, String url) {
        if (!LuckyDogSDKConfigManager.getInstance().isDebug()) {
            return;
        }

        // Same empty-URL rule as checkUrlParams.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ILuckyDogSDKDebugApi luckyDogSDKDebugApi = DependManager.getLuckyDogDebugImpl();
        if (luckyDogSDKDebugApi != null) {
            luckyDogSDKDebugApi.checkSchemaParams(apiMethodName, tag, url);
        }
    }
}

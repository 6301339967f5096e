package com.bytedance.ug.sdk.luckydog.api;

import android.app.Application;
import android.content.Context;

import com.bytedance.ug.sdk.luckydog.api.callback.ILuckyDogSDKInitCallback;
import com.bytedance.ug.sdk.luckydog.api.config.LuckyDogConfig;
import com.bytedance.ug.sdk.luckydog.api.manager.LuckyDogSDKApiManager;

import java.util.Map;

/**
 * Entry point for hosts. Each call goes to the implementation held by LuckyDogSDKApiManager; when
 * the implementation cannot be loaded, calls do nothing. Other ILuckyDogSDKApi methods are reached
 * through LuckyDogSDKApiManager.getInstance().getLuckyDogSDKImpl().
 */
public class LuckyDogSDK {

    public static void init(Application application, LuckyDogConfig config) {
        // Saved before the implementation check, so the application and debug flag are kept even
        // when no implementation loads.
        saveAppInfo(application, config);
        ILuckyDogSDKApi impl = LuckyDogSDKApiManager.getInstance().getLuckyDogSDKImpl();
        if (impl != null) {
            impl.init(application, config);
        }
    }

    public static void initWithCallBack(Application application, LuckyDogConfig config,
            ILuckyDogSDKInitCallback callback) {
        // Same order as init: the app info is kept first, and the callback is never called when
        // the implementation is absent.
        saveAppInfo(application, config);
        ILuckyDogSDKApi impl = LuckyDogSDKApiManager.getInstance().getLuckyDogSDKImpl();
        if (impl != null) {
            impl.initWithCallBack(application, config, callback);
        }
    }

    /**
     * The application is kept before init so the SDK has a context while its init is deferred.
     */
    private static void saveAppInfo(Application application, LuckyDogConfig config) {
        LuckyDogSDKApiManager.getInstance().setApplication(application);
        // A null config counts as not debug.
        LuckyDogSDKApiManager.getInstance().setDebug(config != null && config.isDebug());
    }

    public static boolean isSDKInited() {
        ILuckyDogSDKApi impl = LuckyDogSDKApiManager.getInstance().getLuckyDogSDKImpl();
        // False, not an exception, when the implementation is missing.
        return impl != null && impl.isSDKInited();
    }

    public static void openSchema(Context context, String schema) {
        ILuckyDogSDKApi impl = LuckyDogSDKApiManager.getInstance().getLuckyDogSDKImpl();
        if (impl != null) {
            impl.openSchema(context, schema);
        }
    }

    /**
     * Fills the given map with the SDK common params. The map is raw so that Kotlin callers can
     * pass a HashMap<String, Any>; only String values are put into it.
     */
    @SuppressWarnings("unchecked")
    public static void putCommonParams(Map fieldMap) {
        ILuckyDogSDKApi impl = LuckyDogSDKApiManager.getInstance().getLuckyDogSDKImpl();
        if (impl != null) {
            // The cast checks nothing at run time; values already in the map keep whatever type
            // they had.
            impl.putCommonParams((Map<String, String>) fieldMap);
        }
    }
}

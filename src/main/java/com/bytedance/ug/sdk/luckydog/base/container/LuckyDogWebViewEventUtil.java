/*
 * Forwards a named event with JSON parameters to the web container or the Lynx view through
 * LuckyDogSDKConfigManager, always on the main thread. A call made on the main thread runs at
 * once; a call from any other thread is posted to a main-looper Handler and runs later. Lynx
 * events are first wrapped in a fixed envelope by getLynxOnEventResult.
 */
package com.bytedance.ug.sdk.luckydog.base.container;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class LuckyDogWebViewEventUtil {
    private static final String TAG = "LuckyDogWebViewEventUtil";

    public static void sendEventToWebView(final String eventName, final JSONObject params) {
        LuckyDogLogger.i(TAG, "sendEventToWebView() on call; eventName = " + eventName + "; params = " + params);
        // Comparing loopers tells whether the call is already on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            LuckyDogSDKConfigManager.getInstance().sendEventToLuckyCatWebView(eventName, params);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    LuckyDogSDKConfigManager.getInstance().sendEventToLuckyCatWebView(eventName, params);
                }
            });
        }
    }

    /**
     * 在主线程向 Lynx 发送事件
     *
     * @param eventName 事件名
     * @param params    事件参数
     */
    public static void sendEventToLynxView(final String eventName, final JSONObject params) {
        LuckyDogLogger.i(TAG, "sendEventToWebView() on call; eventName = " + eventName + "; params = " + params);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Wrapping happens on the main thread in both branches, so params is read when the
            // event is actually sent.
            LuckyDogSDKConfigManager.getInstance().sendEventToLynxView(eventName, getLynxOnEventResult(params));
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    LuckyDogSDKConfigManager.getInstance().sendEventToLynxView(eventName, getLynxOnEventResult(params));
                }
            });
        }
    }

    /**
     * 给 lynx 事件包装一下
     *
     * @param params （未封装的)事件参数
     * @return 给lynx事件的封装
     */
    public static JSONObject getLynxOnEventResult(JSONObject params) {
        // Example: params {"a":1} becomes {"code":1,"from":"lynx","data":{"a":1},"msg":"success"}.
        // With null params, put removes the key, so "data" is left out.
        JSONObject lynxData = new JSONObject();
        try {
            lynxData.put("code", 1);
            lynxData.put("from", "lynx");
            lynxData.put("data", params);
            lynxData.put("msg", "success");
        } catch (JSONException e) {
            LuckyDogLogger.e(TAG, e.getLocalizedMessage());
        }
        return lynxData;
    }
}

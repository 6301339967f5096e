package com.bytedance.ug.sdk.luckydog.base.utils;

import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;

import org.json.JSONObject;

/**
 * App log events, sent through the host's event config.
 */
public class LuckyDogAppLog {

    /**
     * Forwards unchanged. A null event or params is passed on without a check.
     */
    public static void onAppLogEvent(String event, JSONObject params) {
        LuckyDogSDKConfigManager.getInstance().onAppLogEvent(event, params);
    }
}

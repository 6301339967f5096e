package com.bytedance.ug.sdk.luckydog.api.depend;

import com.bytedance.ug.sdk.luckydog.api.model.MonitorEvent;

import org.json.JSONObject;

/**
 * Host channels for monitor events, app log events, ALog lines and security events.
 */
public interface ILuckyDogEventConfig {
    /**
     * Any field the sender did not set arrives as null, or as 0 for status.
     */
    void onMonitorEvent(MonitorEvent event);

    void onAppLogEvent(String event, JSONObject params);

    /**
     * throwable may be null.
     */
    void onALogEvent(int level, String tag, String msg, Throwable throwable);

    void onSecurityEvent(int code, String url);
}

package com.bytedance.ug.sdk.luckydog.api.depend;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Host web and Lynx containers.
 */
public interface ILuckyDogAdapterCatConfig {
    /**
     * Both send methods return nothing, so the SDK gets no delivery result from the host.
     */
    void sendEventToLuckyCatWebView(String eventName, JSONObject data);

    void sendEventToLynxView(String eventName, JSONObject data);

    /**
     * activity may be null.
     */
    String getCurrentLuckyCatUrl(Activity activity);
}

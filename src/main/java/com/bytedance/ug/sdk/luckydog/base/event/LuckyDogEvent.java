package com.bytedance.ug.sdk.luckydog.base.event;

import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogEventHelper;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App log events about the SDK's own failures.
 */
public class LuckyDogEvent {

    private static final String TAG = "LuckyDogEvent";

    /**
     * Reported when a dialog activity cannot set its content view.
     */
    public static void sendDialogCrashEvent(String activityClassName, String errorMsg) {
        // A null class name or message is left out, because JSONObject.put with a null value
        // removes the key.
        JSONObject params = new JSONObject();
        try {
            params.put("class", activityClassName);
            params.put("msg", errorMsg);
        } catch (JSONException e) {
            // The event is still sent, with whatever params were set before the failure.
            LuckyDogLogger.e(TAG, e.getMessage());
        }
        LuckyDogEventHelper.onEvent("luckydog_dialog_crash", params);
    }
}

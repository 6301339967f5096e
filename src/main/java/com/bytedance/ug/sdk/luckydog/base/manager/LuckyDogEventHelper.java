/*
 * Builds JSON payloads for the SDK's own analytics and reports them. Helpers that go through
 * onEvent send each payload to both the app log and the monitor. The tab, tip and lottie dismiss
 * helpers and the tip show helper write only to the app log. A JSONException is only printed. In
 * the dismiss and tip-show helpers the send comes after the catch, so a partly filled object is
 * still logged; the other helpers send inside the try, so the event is not reported.
 */
package com.bytedance.ug.sdk.luckydog.base.manager;

import com.bytedance.ug.sdk.luckydog.base.time.TimeManager;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogAppLog;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogMonitor;
import com.bytedance.ug.sdk.tools.lifecycle.LifecycleSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class LuckyDogEventHelper {

    /**
     * luckydog同步settings的结果
     */
    public static void onSettingsEvent(boolean success, int code, int scene) {
        JSONObject params = new JSONObject();
        try {
            params.put("success", success ? 1 : 0);
            params.put("code", code);
            params.put("scene", scene);
            // is_background is the inverse of the foreground check: it is 1 when LifecycleSDK
            // reports the app is not in the foreground and 0 otherwise.
            params.put("is_background", LifecycleSDK.isAppForeground() ? 0 : 1);
            onEvent("luckydog_settings_request", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * luckydog上报install的结果
     */
    public static void onInstallEvent(boolean success) {
        JSONObject params = new JSONObject();
        try {
            params.put("success", success ? 1 : 0);
            onEvent("luckydog_upload_install", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * luckydog上报reack install的结果
     */
    public static void onReackInstallEvent(boolean success) {
        JSONObject params = new JSONObject();
        try {
            params.put("success", success ? 1 : 0);
            onEvent("luckydog_upload_reack_install", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * sdk自身打点
     */
    public static void onEvent(String event, JSONObject params) {
        LuckyDogAppLog.onAppLogEvent(event, params);
        // The monitor call always passes the fixed value 0 and null for the other slots, so
        // monitor reports differ only in event name and params.
        LuckyDogMonitor.onMonitorEvent(event, 0, null, params, null, null);
    }

    public static void sendTabDismissEvent(long tabId, long time) {
        JSONObject dismissParams = new JSONObject();
        try{
            // Ids and times are stored as decimal strings (tabId 42 becomes "42"), unlike the tab
            // prepare, show and fail events, which put tab_id as a number.
            dismissParams.put("tab_id", String.valueOf(tabId))
                    .put("time", String.valueOf(time));
        }catch (JSONException e) {
            e.printStackTrace();
        }
        LuckyDogAppLog.onAppLogEvent("luckydog_tab_dismiss", dismissParams);
    }

    public static void sendTipsShowEvent(long id, String result) {
        JSONObject showParams = new JSONObject();
        try{
            showParams.put("tip_id", String.valueOf(id))
                    .put("result", result)
                    .put("time", String.valueOf(TimeManager.inst().getCurrentTimeStamp()));
        }catch (JSONException e) {
            e.printStackTrace();
        }
        LuckyDogAppLog.onAppLogEvent("luckydog_tip_show", showParams);
    }

    public static void sendTipsDismissEvent(long id,long time) {
        JSONObject dismissParams = new JSONObject();
        try{
            dismissParams.put("tip_id", String.valueOf(id))
                    .put("time", String.valueOf(time));
        }catch (JSONException e) {
            e.printStackTrace();
        }
        LuckyDogAppLog.onAppLogEvent("luckydog_tip_dismiss", dismissParams);
    }

    public static void sendLottieShowEvent(long id, String result, String error) {
        JSONObject showParams = new JSONObject();
        try{
            showParams.put("lottie_id", String.valueOf(id))
                    .put("result", result).put("error", error)
                    .put("time", String.valueOf(TimeManager.inst().getCurrentTimeStamp()));
            onEvent("luckydog_lottie_show", showParams);
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void sendLottieDismissEvent(long id, long time) {
        JSONObject dismissParams = new JSONObject();
        try{
            dismissParams.put("lottie_id", String.valueOf(id))
                    .put("time", String.valueOf(time));
        }catch (JSONException e) {
            e.printStackTrace();
        }
        LuckyDogAppLog.onAppLogEvent("luckydog_lottie_dismiss", dismissParams);
    }

    public static void onTabPrepareShowEvent(long id) {
        JSONObject tabPrepareParams = new JSONObject();
        try{
            tabPrepareParams.put("tab_id", id);
            LuckyDogEventHelper.onEvent("luckydog_tab_prepare_show", tabPrepareParams);
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onTabShowEvent(long id) {
        JSONObject tabParams = new JSONObject();
        try{
            tabParams.put("tab_id", id);
            LuckyDogEventHelper.onEvent("luckydog_tab_show", tabParams);
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onTabFailEvent(long id, String failMsg) {
        JSONObject tabParams = new JSONObject();
        try{
            // A null failMsg likewise leaves fail_msg out, and the event still carries tab_id.
            tabParams.put("tab_id", id).put("fail_msg", failMsg);
            LuckyDogEventHelper.onEvent("luckydog_tab_fail", tabParams);
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onTabClickEvent() {
        JSONObject tabParams = new JSONObject();
        // The click event is sent with an empty object, so it carries no fields beyond its name.
        LuckyDogEventHelper.onEvent("luckydog_tab_click", tabParams);
    }
}

/*
 * Builds analytics events for popups, in-app notification letters and red packet rain reminders,
 * each as a JSONObject of ids and names. Two senders are used: LuckyDogAppLog.onAppLogEvent for
 * the basic receive, show and click events and the rain events, and LuckyDogEventHelper.onEvent
 * for queue, retry and lynx failure events. Popup, push and letter names, and the popup button
 * name, pass through convertFromHtml so reports carry plain text, while keys and reasons are sent
 * as given. The class holds no state.
 */
package com.bytedance.ug.sdk.luckydog.window.manager;

import android.text.Html;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogEventHelper;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogAppLog;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class WindowEventHelper {

    private static final String TAG = "WindowEventHelper";

    // popup event
    // 1.⁠ basic_pop_receive
    // 2.⁠ basic_pop_show
    // 3.⁠ basic_pop_click

    public static void sendPopupReceiveEvent(long popId, String popName, String popKey) {
        // The params are built outside the try, so if a put throws the event is still sent with
        // whichever fields were added before it; the show, click and three push methods follow the
        // same pattern.
        JSONObject params = new JSONObject();
        try {
            params.put("pop_id", popId).put("pop_name", convertFromHtml(popName)).put("pop_key", popKey);
        } catch (JSONException e) {
            LuckyDogLogger.e(TAG, e.getLocalizedMessage(), e);
        }
        LuckyDogAppLog.onAppLogEvent("basic_pop_receive", params);
    }

    public static void sendPopupShowEvent(long popId, String popName, String popKey) {
        JSONObject params = new JSONObject();
        try {
            params.put("pop_id", popId).put("pop_name", convertFromHtml(popName)).put("pop_key", popKey);
        } catch (JSONException e) {
            LuckyDogLogger.e(TAG, e.getLocalizedMessage(), e);
        }
        LuckyDogAppLog.onAppLogEvent("basic_pop_show", params);
    }

    /**
     * button_name is HTML-stripped like pop_name, while pop_key and showTime are put unchanged.
     */
    public static void sendPopupClickEvent(long popId, String popName, String buttonName, int showTime, String popKey) {
        JSONObject params = new JSONObject();
        try {
            params.put("pop_id", popId).put("pop_name", convertFromHtml(popName)).put("button_name", convertFromHtml(buttonName)).put("show_time", showTime).put("pop_key", popKey);
        } catch (JSONException e) {
            LuckyDogLogger.e(TAG, e.getLocalizedMessage(), e);
        }
        LuckyDogAppLog.onAppLogEvent("basic_pop_click", params);
    }


    // push event
    // 1.⁠ basic_fake_push_receive
    // 2.⁠ basic_fake_push_show
    // 3.⁠ basic_fake_push_click

    public static void sendFakePushReceiveEvent(long pushId, String pushName) {
        // Push events carry only an id and a name, under push_ keys rather than pop_ keys.
        JSONObject params = new JSONObject();
        try {
            params.put("push_id", pushId).put("push_name", convertFromHtml(pushName));
        } catch (JSONException e) {
            LuckyDogLogger.e(TAG, e.getLocalizedMessage(), e);
        }
        LuckyDogAppLog.onAppLogEvent("basic_fake_push_receive", params);
    }

    public static void sendFakePushShowEvent(long pushId, String pushName) {
        JSONObject params = new JSONObject();
        try {
            params.put("push_id", pushId).put("push_name", convertFromHtml(pushName));
        } catch (JSONException e) {
            LuckyDogLogger.e(TAG, e.getLocalizedMessage(), e);
        }
        LuckyDogAppLog.onAppLogEvent("basic_fake_push_show", params);
    }

    public static void sendFakePushClickEvent(long pushId, String pushName) {
        JSONObject params = new JSONObject();
        try {
            params.put("push_id", pushId).put("push_name", convertFromHtml(pushName));
        } catch (JSONException e) {
            LuckyDogLogger.e(TAG, e.getLocalizedMessage(), e);
        }
        LuckyDogAppLog.onAppLogEvent("basic_fake_push_click", params);
    }



    // luckydog_retry_lynxpopup
    public static void sendRetryLynxPopupEvent(long popId, String popName, String popKey) {
        // Here the params are built inside the try, so any failure while building them skips the
        // onEvent call entirely rather than sending a partial event; the enqueue, dequeue, failure
        // and rain methods below follow the same pattern.
        try {
            JSONObject params = new JSONObject();
            params.put("pop_id", popId);
            params.put("pop_name", convertFromHtml(popName));
            params.put("pop_key", popKey);

            LuckyDogEventHelper.onEvent("luckydog_retry_lynxpopup", params);
        } catch (Exception e) {
            LuckyDogLogger.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    private static String convertFromHtml(String htmlText) {
        try {
            // Null and empty input both become an empty string, so name fields are never null in
            // the params.
            if (TextUtils.isEmpty(htmlText)) {
                return "";
            }
            // Tags are stripped and entities decoded, so "<b>A&amp;B</b>" becomes "A&B".
            return Html.fromHtml(htmlText).toString();
        } catch (Throwable e) {
            LuckyDogLogger.e(TAG, e.getMessage(), e);
        }
        return "";
    }


    /**
     * 弹窗入队列
     */
    public static void onDialogRequestEnqueue(long popupId, String popupName, String popupKey) {
        // Reported through onEvent rather than the app log sender used for the basic popup events.
        try {
            JSONObject params = new JSONObject();
            params.put("pop_id", popupId);
            params.put("pop_name", convertFromHtml(popupName));
            params.put("pop_key", popupKey);

            LuckyDogEventHelper.onEvent("luckydog_pop_enqueue", params);
        } catch (Exception e) {
            LuckyDogLogger.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    /**
     * 弹窗出队列
     */
    public static void onDialogRequestPoll(boolean success, String reason, long popupId, String popupName, String popupKey) {
        try {
            JSONObject params = new JSONObject();
            // The flag is sent as 1 or 0 instead of a JSON boolean; reason is passed through
            // unchanged, and a null reason leaves the key out because JSONObject.put removes a key
            // given null.
            params.put("success", success ? 1 : 0);
            params.put("reason", reason);
            params.put("pop_id", popupId);
            params.put("pop_name", convertFromHtml(popupName));
            params.put("pop_key", popupKey);

            LuckyDogEventHelper.onEvent("luckydog_pop_dequeue", params);
        } catch (Exception e) {
            LuckyDogLogger.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Despite the basic_ prefix shared with the app log events, this one goes through onEvent.
     */
    public static void onLynxPopupFailure(long popId, String popName, String popKey) {
        try {
            JSONObject params = new JSONObject();
            params.put("pop_id", popId);
            params.put("pop_name", convertFromHtml(popName));
            params.put("pop_key", popKey);

            LuckyDogEventHelper.onEvent("basic_pop_lynx_failure", params);
        } catch (Exception e) {
            LuckyDogLogger.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    /**
     * 假推送入队列
     */
    public static void onLetterRequestEnqueue(long letterId, String letterName) {
        // Mirrors onDialogRequestEnqueue with push_ keys and no key field.
        try {
            JSONObject params = new JSONObject();
            params.put("push_id", letterId);
            params.put("push_name", convertFromHtml(letterName));

            LuckyDogEventHelper.onEvent("luckydog_fake_push_enqueue", params);
        } catch (Exception e) {
            LuckyDogLogger.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Dequeue counterpart of onLetterRequestEnqueue, encoding success as 1 or 0 like
     * onDialogRequestPoll.
     */
    public static void onLetterRequestPoll(boolean success, String reason, long letterId, String letterName) {
        try {
            JSONObject params = new JSONObject();
            params.put("success", success ? 1 : 0);
            params.put("reason", reason);
            params.put("push_id", letterId);
            params.put("push_name", convertFromHtml(letterName));

            LuckyDogEventHelper.onEvent("luckydog_fake_push_dequeue", params);
        } catch (Exception e) {
            LuckyDogLogger.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    /**
     * activity_name and pop_name are fixed constants and not HTML-converted; only popType comes
     * from the caller, and the event goes to the app log sender.
     */
    public static void onRedPacketRainShow(String popType) {
        try {
            JSONObject params = new JSONObject();
            params.put("activity_name", "rain");
            params.put("pop_name", "rain_remind");
            params.put("pop_type", popType);
            LuckyDogAppLog.onAppLogEvent("sf_2022_pop_show", params);
        } catch (Exception e) {
            LuckyDogLogger.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Same fixed fields as onRedPacketRainShow plus button_name, which, unlike the popup click
     * event, is sent without HTML conversion.
     */
    public static void onRedPacketRainClick(String btnName,String popType) {
        try {
            JSONObject params = new JSONObject();
            params.put("activity_name", "rain");
            params.put("pop_name", "rain_remind");
            params.put("button_name", btnName);
            params.put("pop_type", popType);
            LuckyDogAppLog.onAppLogEvent("sf_2022_pop_click", params);
        } catch (Exception e) {
            LuckyDogLogger.e(TAG, e.getLocalizedMessage(), e);
        }
    }
}

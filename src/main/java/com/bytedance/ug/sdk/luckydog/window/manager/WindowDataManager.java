/*
 * Decodes a pushed window message as JSON and routes it by msg_type: notifications and popups are
 * stored through WindowLocalStorage and then a show check runs, toasts are displayed at once, and
 * cancel messages remove popups by id. Each branch reads its payload from the nested "data"
 * object, so a message without one is ignored. The only shared state is the id of the last handled
 * toast, used to drop a repeated toast.
 */
package com.bytedance.ug.sdk.luckydog.window.manager;

import android.widget.Toast;

import com.bytedance.ug.sdk.luckydog.api.window.WindowData;
import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;
import com.bytedance.ug.sdk.luckydog.base.utils.ToastUtil;
import com.bytedance.ug.sdk.luckydog.window.dialog.LuckyDogDialogManager;
import com.bytedance.ug.sdk.luckydog.window.notification.LuckyDogNotificationManager;
import com.bytedance.ug.sdk.luckydog.window.toast.ToastModel;
import com.google.gson.Gson;
import com.ss.android.ugc.aweme.luckydog.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WindowDataManager {

    private static final String TAG = "WindowDataManager";

    private static final int MSG_NOTIFICATION = 1;
    private static final int MSG_TOAST = 2;
    private static final int MSG_POPUP = 3;
    private static final int MSG_CANCEL = 99;

    /**
     * Holds only the msg_id of the last toast handled, so just an immediate repeat is dropped: ids
     * 5, 5, 6, 5 show the first 5, the 6 and the last 5.
     */
    private static long mLastToastId; // for dedup

    public static void onShowData(WindowData windowData) {

        if (windowData == null) {
            LuckyDogLogger.e(TAG, "data == null");
            return;
        }

        if (windowData.data == null) {
            LuckyDogLogger.e(TAG, "data.data == null");
            return;
        }

        LuckyDogLogger.i(TAG, "onShowData() called;");

        // parse data
        String dataJson = new String(windowData.data);
        try {
            JSONObject dataObj = new JSONObject(dataJson);
            LuckyDogLogger.i(TAG, "onShowData, data = " + dataJson);
            // A missing msg_type reads as 0, which matches no branch below, so the message is
            // dropped.
            long msgId = dataObj.optLong("msg_id", 0);
            int msgType = dataObj.optInt("msg_type");
            LuckyDogLogger.i(TAG, "onShowData() msgType = " + msgType);
            JSONObject wrapperObj = dataObj.optJSONObject("data");
            if (wrapperObj != null) {
                String dataJsonStr = wrapperObj.toString();
                // Order: analytics event, then storage of the payload, then the show check, which
                // therefore runs after this entry has been added.
                if (msgType == MSG_NOTIFICATION) {
                    WindowEventHelper.sendFakePushReceiveEvent(wrapperObj.optLong("letter_id"), wrapperObj.optString("title"));
                    WindowLocalStorage.addNotification2Set(dataJsonStr);
                    LuckyDogNotificationManager.checkShowNotification();
                } else if (msgType == MSG_TOAST) {
                    // dedup
                    if (mLastToastId == msgId) {
                        return;
                    }
                    mLastToastId = msgId;
                    showToast(dataJsonStr);
                } else if (msgType == MSG_POPUP) {
                    // A missing popup_id reads as 0; the receive event is still reported, but only
                    // a positive id is stored and triggers a popup check.
                    long popupId = wrapperObj.optLong("popup_id");
                    WindowEventHelper.sendPopupReceiveEvent(popupId, wrapperObj.optString("title"), wrapperObj.optString("popup_key"));
                    if (popupId > 0) {
                        WindowLocalStorage.addPopup2Set(dataJsonStr);
                        LuckyDogDialogManager.checkShowPopupDialog();
                    }
                } else if (msgType == MSG_CANCEL) {
                    // getLong throws JSONException on a non-numeric entry; the catch below then
                    // ends the loop, so ids after it are not cancelled.
                    JSONArray cancelIds = wrapperObj.optJSONArray("cancel_popup_ids");
                    if (cancelIds != null && cancelIds.length() > 0) {
                        for (int i = 0; i < cancelIds.length(); i++) {
                            LuckyDogDialogManager.cancelPopup(cancelIds.getLong(i));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            LuckyDogLogger.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    private static void showToast(String jsonStr) {
        // Gson maps the same payload JSON onto ToastModel.
        ToastModel model = new Gson().fromJson(jsonStr, ToastModel.class);
        if (model != null) {
            // Symbol types 1, 2 and 4 pick an icon; any other value passes resId 0 to
            // showSymbolToast.
            int resId = 0;
            if (model.getSymbolType() == 1) {
                resId = R.drawable.luckydog_icon_success;
            } else if (model.getSymbolType() == 2) {
                resId = R.drawable.luckydog_icon_fail;
            } else if (model.getSymbolType() == 4) {
                resId = R.drawable.luckydog_icon_warn;
            }
            // Durations of 3 or more use LENGTH_LONG, lower ones LENGTH_SHORT; for example 3 gives
            // long, 2 gives short.
            ToastUtil.showSymbolToast(LuckyDogSDKConfigManager.getInstance().getAppContext(), model.getText(), resId, model.getDuration() >= 3 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        }
    }
}

/*
 * Reads popup data from server storage and turns it into dialogs that are shown, stored or
 * cancelled, with each step run as a task on the SDK config manager's executor.
 * onProcessPopupDialog runs three steps in order: it submits one request per cold popup URL,
 * stores and announces the server's current popup, then cancels the listed ids. Stored popups
 * reach the screen through checkShowPopupDialog, which claims each id in sCheckedPopupIdSet before
 * handing it to showPopupDialog, and showPopupDialog picks Lynx or flexible rendering by popup
 * type. cancelPopup undoes a popup in three places: a pending main-thread runnable in
 * sRunnableMap, the stored popup set and DialogActivityManager.
 */
package com.bytedance.ug.sdk.luckydog.window.dialog;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;
import com.bytedance.ug.sdk.luckydog.base.network.NetworkWrapper;
import com.bytedance.ug.sdk.luckydog.base.settings.ColdPopupModel;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogServerStorage;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;
import com.bytedance.ug.sdk.luckydog.base.window.model.PopupModel;
import com.bytedance.ug.sdk.luckydog.window.manager.WindowEventHelper;
import com.bytedance.ug.sdk.luckydog.window.manager.WindowLocalStorage;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class LuckyDogDialogManager {

    private static final String TAG = "LuckyDogDialogManager";
    /**
     * Holds popup ids already handed to showPopupDialog in this process, so a popup stored locally
     * is shown at most once per process even though checkShowPopupDialog scans the whole set on
     * every call. Executor tasks run it concurrently, so it is synchronized and an id is claimed by
     * a single add. A popup dropped because server time is not known yet frees its id again.
     */
    static final Set<Long> sCheckedPopupIdSet = Collections.synchronizedSet(new HashSet<Long>());

    /**
     * Main-looper handler paired with sRunnableMap, which maps a popup id to a runnable posted on
     * this handler so cancelPopup can remove it; the map is concurrent because executor tasks read
     * and change it.
     */
    public static final Handler sHandler = new Handler(Looper.getMainLooper());
    public static final Map<Long, Runnable> sRunnableMap = new ConcurrentHashMap<>();

    public static void onProcessPopupDialog() {
        LuckyDogLogger.i(TAG, "onProcessPopupDialog is called");
        LuckyDogSDKConfigManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                onRequestColdPopup();
                onShowPopup();
                onCancelPopups();
            }
        });
    }

    private static void onShowPopup() {
        LuckyDogLogger.i(TAG, "onShowPopup is called");
        PopupModel popupModel = LuckyDogServerStorage.getPopupModel();
        // Only a positive id counts as a popup, and 0 or less means nothing to show. The JSON is
        // stored before checkShowPopupDialog runs, so that method's scan of the local set includes
        // this popup.
        if (popupModel.getPopupId() > 0) {
            WindowLocalStorage.addPopup2Set(new Gson().toJson(popupModel));
            WindowEventHelper.sendPopupReceiveEvent(popupModel.getPopupId(), popupModel.getTitle(), popupModel.getPopupKey());
            checkShowPopupDialog();
        }
    }

    public static void checkShowPopupDialog() {
        LuckyDogLogger.i(TAG, "checkShowPopupDialog is called");
        LuckyDogSDKConfigManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Scans every stored popup, not only new ones, so a repeated call must rely on the
                // id claim below to skip popups already handed out in this process.
                LinkedHashSet<PopupModel> popups = WindowLocalStorage.getPopupSet();
                if (popups == null || popups.isEmpty()) {
                    return;
                }
                for (PopupModel popupModel : popups) {
                    LuckyDogLogger.i(TAG, "checkShowPopupDialog= " + popupModel);
                    if (popupModel == null) {
                        continue;
                    }
                    // Set.add returns false for an id already present, so checking and claiming
                    // happen in one step and two concurrent scans cannot both show the same id.
                    if (!sCheckedPopupIdSet.add(popupModel.getPopupId())) {
                        continue;
                    }
                    showPopupDialog(popupModel);
                }
            }
        });
    }

    private static void showPopupDialog(PopupModel popupModel) {
        LuckyDogLogger.i(TAG, "showPopupDialog is called, popupmodel = " + popupModel);
        // popup types 3 and 2 are rendered with Lynx
        if (popupModel.getPopupType() == 3 || popupModel.getPopupType() == 2) {
            LuckyDogLynxDialogManager.showLynxDialog(popupModel);
        } else {
            // Any type other than 3 or 2, including 0, is shown as a flexible dialog.
            LuckyDogFlexibleDialogManager.showFlexibleDialog(popupModel);
        }
    }

    private static void onCancelPopups() {
        // A null list means nothing to cancel, and each id gets its own cancelPopup task.
        ArrayList<Long> cancelIds = LuckyDogServerStorage.getCancelDataModel().getCancelPopupIds();
        if (cancelIds != null) {
            for (long id : cancelIds) {
                cancelPopup(id);
            }
        }
    }

    public static void cancelPopup(final long popupId) {
        LuckyDogSDKConfigManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Removing the runnable from the main handler stops a show that was posted but has
                // not yet run; the map entry is then dropped.
                if (sRunnableMap.containsKey(popupId)) {
                    Runnable runnable = sRunnableMap.get(popupId);
                    if (runnable != null) {
                        sHandler.removeCallbacks(runnable);
                    }
                    sRunnableMap.remove(popupId);
                }
                // Taking the id out of the stored set keeps later checkShowPopupDialog scans from
                // picking it up, and DialogActivityManager is asked to remove the dialog for the
                // same id.
                WindowLocalStorage.removePopupFromSet(popupId);
                DialogActivityManager.removeDialog(popupId);
            }
        });
    }

    private static void onRequestColdPopup() {
        final ColdPopupModel model = LuckyDogServerStorage.getColdPopupModel();
        LuckyDogLogger.i(TAG, "onRequestColdPopup is called, coldPopupModel = " + model);
        // A null or empty list returns early; below, entries that are null or have no activity URL
        // are skipped.
        if (model.getColdPopups() == null || model.getColdPopups().size() <= 0) {
            return;
        }
        for (final ColdPopupModel.ColdDataInfo dataInfo : model.getColdPopups()) {
            if (dataInfo == null) {
                continue;
            }
            if (TextUtils.isEmpty(dataInfo.getActivityUrl())) {
                continue;
            }
            // Each URL gets its own executor task and a POST with an empty JSON body.
            LuckyDogSDKConfigManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String jsonStr = (String) NetworkWrapper.executePostAddTag(dataInfo.getActivityUrl(), new JSONObject(), true).body();
                        if (TextUtils.isEmpty(jsonStr)) {
                            LuckyDogLogger.i(TAG, "coldPopup response is null ");
                            return;
                        }
                        JSONObject root = new JSONObject(jsonStr);
                        // A missing err_no reads as -1, so only an explicit 0 together with a data
                        // object yields a popup.
                        int errNo = root.optInt("err_no", -1);
                        String errTips = root.optString("err_tips");
                        LuckyDogLogger.i(TAG, "errNo = " + errNo + ", errTips = " + errTips + ", url = " + dataInfo.getActivityUrl());
                        JSONObject data = root.optJSONObject("data");
                        LuckyDogLogger.i(TAG, "onRequestColdPopup, data = " + data);
                        if (errNo == 0 && data != null) {
                            PopupModel popupModel = new Gson().fromJson(data.toString(), PopupModel.class);
                            LuckyDogLogger.i(TAG, "onRequestColdPopup, popupModel = " + popupModel);
                            if (popupModel != null && popupModel.getPopupId() > 0) {
                                WindowEventHelper.sendPopupReceiveEvent(popupModel.getPopupId(), popupModel.getTitle(), popupModel.getPopupKey());
                                // Non-cold popups go through the stored set and the id claim in
                                // checkShowPopupDialog; cold-start ones skip both and are shown at
                                // once without claiming an id in sCheckedPopupIdSet.
                                if (!popupModel.isColdStart()) {
                                    LuckyDogLogger.i(TAG, "onRequestColdPopup, isColdStart = false, save dialog data to local");
                                    //热启动弹窗将数据存入缓存中
                                    WindowLocalStorage.addPopup2Set(new Gson().toJson(popupModel));
                                    LuckyDogDialogManager.checkShowPopupDialog();
                                } else {
                                    LuckyDogLogger.i(TAG, "onRequestColdPopup, isColdStart = true");
                                    //冷启动弹窗直接显示
                                    showPopupDialog(popupModel);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Network, cast and JSON errors all end here, so a failing URL is logged
                        // and its task ends without a popup.
                        LuckyDogLogger.e(TAG, "coldPopup request exception:" + e, e);
                    }
                }
            });
        }
    }
}

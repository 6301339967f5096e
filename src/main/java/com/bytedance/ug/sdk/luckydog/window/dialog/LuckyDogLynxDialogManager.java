/*
 * Schedules Lynx popups from server PopupModel data and later displays them from queued
 * DialogRequests. showLynxDialog compares the popup's show time with TimeManager's current time,
 * then either posts a delayed Runnable on LuckyDogDialogManager's handler or flattens the model
 * into a Bundle for DialogActivityManager's queue right away. When a request is dispatched,
 * realShowLynxDialog maps its schema, checks the target url's scheme and authority, and routes it
 * to a popup over the top FragmentActivity or to a full Lynx page. The two volatile statics are
 * set when a popup attempt starts and cleared through resetLynxPopupStatus. Each outcome is
 * reported back to DialogActivityManager through onDialogShow, onDialogNotShow or resetLynxPopup.
 */
package com.bytedance.ug.sdk.luckydog.window.dialog;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.ug.sdk.luckycat.service.ILuckyCatLynxPopupService;
import com.bytedance.ug.sdk.luckycat.service.ILynxPopupCallback;
import com.bytedance.ug.sdk.luckycat.service.flower.IFlowerService;
import com.bytedance.ug.sdk.luckycat.service.flower.model.RedRainInfo;
import com.bytedance.ug.sdk.luckycat.service.tiger.IAuthorityCheckService;
import com.bytedance.ug.sdk.luckycat.service.tiger.ProxySchemaService;
import com.bytedance.ug.sdk.luckydog.api.callback.IDialogCallback;
import com.bytedance.ug.sdk.luckydog.api.window.DialogProperty;
import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogLocalStorage;
import com.bytedance.ug.sdk.luckydog.base.time.TimeManager;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;
import com.bytedance.ug.sdk.luckydog.base.window.model.PopupModel;
import com.bytedance.ug.sdk.luckydog.window.manager.WindowEventHelper;
import com.bytedance.ug.sdk.luckydog.window.manager.WindowLocalStorage;
import com.bytedance.ug.sdk.luckydog.window.tiger.LuckyDogRedPacketRainDialogManager;
import com.bytedance.ug.sdk.service.UgServiceMgr;
import com.bytedance.ug.sdk.tools.lifecycle.LifecycleSDK;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LuckyDogLynxDialogManager {

    private static final String TAG = "LuckyDogLynxDialogManager";

    /**
     * 上一次弹出的引导气泡所在的Activity
     */
    public volatile static String sLastPopupActivityName;

    /**
     * 是否有引导气泡正在展示
     */
    public volatile static boolean sLastPopupShowing;

    /**
     * Puts both flags back to the no-popup state. Within this class it runs on the popup's onClose
     * and onLoadFailed callbacks and when a red packet rain is rejected. It leaves
     * DialogActivityManager untouched, so those paths call resetLynxPopup on it separately.
     */
    public static void resetLynxPopupStatus() {
        sLastPopupActivityName = null;
        sLastPopupShowing = false;
        LuckyDogLogger.i(TAG, "resetLynxPopupStatus");
    }

    /**
     * Entry point for a server popup. A null model is ignored without any callback or log.
     */
    public static void showLynxDialog(final PopupModel popupModel) {
        if (popupModel == null) {
            return;
        }
        final long currentTime = TimeManager.inst().getCurrentTimeStamp();
        // A non-positive timestamp means server time is not available yet. The popup is dropped
        // and its id freed, so a later check can schedule it.
        if (currentTime <= 0) {
            LuckyDogLogger.i(TAG, "currentTime is less than 0, value is " + currentTime);
            LuckyDogDialogManager.sCheckedPopupIdSet.remove(popupModel.getPopupId());
            return;
        }

        // Milliseconds until the popup is due. For example, tsShowMs 10000 and currentTime 7000
        // give 3000, so the enqueue is posted 3000 ms later. A show time at or before now gives
        // zero or less, and the popup is enqueued at once on the caller's thread.
        long timeDiff = popupModel.getTsShowMs() - currentTime;
        LuckyDogLogger.i(TAG, "currentTime= " + currentTime + ", timeDiff= " + timeDiff);

        if (timeDiff > 0) {
            // A runnable already stored for this popup id is cancelled before the new one is
            // posted. Scheduling the same id twice therefore leaves only the latest task pending
            // from this method, and the map entry is replaced below.
            Runnable runnable = LuckyDogDialogManager.sRunnableMap.get(popupModel.getPopupId());
            if (runnable != null) {
                LuckyDogDialogManager.sHandler.removeCallbacks(runnable);
            }
            runnable = new Runnable() {
                @Override
                public void run() {
                    // Runs later on the handler's thread with the captured model. The show time is
                    // not checked again at that point.
                    enqueueLynxDialog(popupModel);
                }
            };
            LuckyDogDialogManager.sRunnableMap.put(popupModel.getPopupId(), runnable);
            LuckyDogDialogManager.sHandler.postDelayed(runnable, timeDiff);
        } else {
            enqueueLynxDialog(popupModel);
        }
    }

    /**
     * Copies the model into a Bundle under string keys. realShowLynxPopup, realShowLynxPage and
     * onLoadFailed read back title, sub_title, button_text, pic_url, schema, extra, popup_key,
     * reward_amount, reward_unit and popup_type. A renamed key here must be renamed there too, or
     * the reader silently falls back to its default.
     */
    private static void enqueueLynxDialog(PopupModel popupModel) {
        LuckyDogLogger.i(TAG, "enqueueLynxDialog, popup_id= " +
                (popupModel == null ? -1 : popupModel.getPopupId()));
        if (popupModel == null) {
            return;
        }
        Bundle data = new Bundle();

        data.putString("key_lynx_schema", popupModel.getLynxSchema());
        data.putLong("popup_id", popupModel.getPopupId());
        data.putInt("popup_type", popupModel.getPopupType());
        data.putString("title", popupModel.getTitle());
        data.putString("sub_title", popupModel.getSubTitle());
        data.putString("button_text", popupModel.getButton());
        data.putStringArrayList("button_bg_color", popupModel.getButtonBgColor());
        data.putString("button_bg_url", popupModel.getButtonBgUrl());
        data.putString("bg_color", popupModel.getBgColor());
        data.putString("close_color", popupModel.getCloseColor());
        data.putBoolean("hide_close", popupModel.isHideCloseBtn());
        data.putString("callback_url", popupModel.getCallbackUrl());
        // A missing reward stores empty strings for both amount and unit. These match the ""
        // defaults that the readers use.
        data.putString("reward_amount", popupModel.getReward() != null ? popupModel.getReward().getAmount() : "");
        data.putString("reward_unit", popupModel.getReward() != null ? popupModel.getReward().getUnit() : "");
        data.putString("pic_url", popupModel.getPicUrl());
        data.putString("schema", popupModel.getSchema());
        data.putBoolean("forbid_landscape", popupModel.isForbidLandscape());
        // Collapses the position into two scenes: SCENE_MAIN when the position equals it,
        // SCENE_ALL for any other value. The raw position is still stored under "position" below.
        data.putInt("key_scene", popupModel.getPosition() == DialogRequest.SCENE_MAIN ? DialogRequest.SCENE_MAIN : DialogRequest.SCENE_ALL);
        data.putStringArrayList("key_position_url", popupModel.getPosUrl());
        data.putInt("position", popupModel.getPosition());
        data.putStringArrayList("block_list", popupModel.getBlockList());
        data.putStringArrayList("allow_list", popupModel.getAllowList());
        // The expiry is stored only when positive. A zero or negative value leaves the key absent
        // instead of storing it.
        if (popupModel.getTsExpireMs() > 0) {
            data.putLong("key_expire_time_ms", popupModel.getTsExpireMs());
        }
        // The numeric priority is stored as its name, as looked up through DialogProperty.
        data.putString("key_priority", DialogProperty.getPriorityNameByValue(popupModel.getPriority()));
        data.putString("extra", popupModel.getExtra());
        data.putString("popup_key", popupModel.getPopupKey());
        // Any dialog DialogActivityManager already reports for this popup id is removed before the
        // new bundle is enqueued. A rescheduled popup is therefore not queued twice.
        if (DialogActivityManager.containsDialog(popupModel.getPopupId())) {
            DialogActivityManager.removeDialog(popupModel.getPopupId());
        }
        DialogActivityManager.enqueueLynxDialog(data);
    }

    /**
     * Called with a request rebuilt from queued data. commonCallback is passed on only to the
     * popup route and to the not-shown reports. The page route never receives it.
     */
    public static void realShowLynxDialog(final DialogRequest dialogRequest, final IDialogCallback commonCallback) {
        if (dialogRequest == null) {
            LuckyDogLogger.i(TAG, "realShowLynxDialog, request is null");
            DialogActivityManager.onDialogNotShow(commonCallback);
            return;
        }
        LuckyDogLogger.i(TAG, "realShowLynxDialog is called, request = " + dialogRequest);

        String lynxSchema = dialogRequest.getLynxSchema();
        LuckyDogLogger.i(TAG, "realShowLynxDialog, before map schema = " + lynxSchema);
        // When ProxySchemaService is registered, its mapped schema replaces the original for the
        // check and the popup route that follow. Without the service, the raw schema is used.
        ProxySchemaService proxySchemaService = UgServiceMgr.get(ProxySchemaService.class);
        if (proxySchemaService != null) {
            lynxSchema = proxySchemaService.map(lynxSchema);
            LuckyDogLogger.i(TAG, "realShowLynxDialog, after map schema = " + lynxSchema);
        }
        // The check runs on the mapped schema. A rejected schema clears the Lynx showing state and
        // tells commonCallback the dialog was not shown, so the queue moves on.
        if (!isInSafeAuthorityList(lynxSchema)) {
            LuckyDogLogger.i(TAG, "realShowLynxDialog, schema is not in safe authority list");
            DialogActivityManager.resetLynxPopup();
            DialogActivityManager.onDialogNotShow(commonCallback);
            return;
        }
        //如果是气泡弹窗，弹出气泡弹窗，否则弹出Lynx页
        ILuckyCatLynxPopupService lynxPopupService = UgServiceMgr.get(ILuckyCatLynxPopupService.class);
        if (lynxPopupService != null && lynxPopupService.isPopupSchema(lynxSchema)) {
            realShowLynxPopup(dialogRequest, lynxSchema, commonCallback);
        } else {
            realShowLynxPage(dialogRequest);
        }
    }

    private static boolean isInSafeAuthorityList(String schema) {
        try {
            Uri uri = Uri.parse(schema);
            IAuthorityCheckService authorityCheckService = UgServiceMgr.get(IAuthorityCheckService.class);
            if (authorityCheckService == null) {
                LuckyDogLogger.i(TAG, "isInSafeAuthorityList, authorityCheckService is null");
                return true;
            } else {
                String url = uri.getQueryParameter("surl");
                if (TextUtils.isEmpty(url)) {
                    url = uri.getQueryParameter("url");
                }
                // Neither parameter holds a value, so there is nothing to check and the schema is
                // rejected.
                if (TextUtils.isEmpty(url)) {
                    LuckyDogLogger.i(TAG, "isInSafeAuthorityList, url is null or empty");
                    return false;
                }
                LuckyDogLogger.i(TAG, "isInSafeAuthorityList, url = " + url);
                Uri uriNext = Uri.parse(url);
                String authority = uriNext.getAuthority();
                String scheme = uriNext.getScheme();
                LuckyDogLogger.i(TAG, "isInSafeAuthorityList is called, authority = " + authority + ", scheme = " + scheme);
                return authorityCheckService.isInSafeAuthorityList(scheme, authority);
            }
        } catch (Exception e) {
            LuckyDogLogger.e(TAG, e.getLocalizedMessage(), e);
            return false;
        }
    }

    /**
     * Needs an existing top FragmentActivity while the app is visible. Each failed precondition
     * reports not-shown and returns. On success it builds init data, applies the red packet rain
     * check when the popup key matches, and hands everything to the popup service, whose callbacks
     * settle the final state.
     */
    private static void realShowLynxPopup(final DialogRequest dialogRequest, final String lynxSchema, final IDialogCallback commonCallback) {
        // The flags are set before any check and stay set on the early returns before the red
        // packet rain check, because none of those paths reset them. They are cleared by the rain
        // check's rejection, by the popup's onLoadFailed or onClose, or by an external
        // resetLynxPopupStatus call. The activity name stays empty until a top activity is found.
        sLastPopupActivityName = "";
        sLastPopupShowing = true;//后面popup失败后会改变
        LuckyDogLogger.i(TAG, "realShowLynxPopup is called");
        final Activity curActivity = LifecycleSDK.getTopActivity();
        if (curActivity == null) {
            LuckyDogLogger.i(TAG, "realShowLynxPopup, top activity is null");
            DialogActivityManager.onDialogNotShow(commonCallback);
            return;
        }
        // Records the host activity's class name once a top activity exists. This happens before
        // the remaining checks, so it stays recorded even if one of them fails.
        sLastPopupActivityName = curActivity.getComponentName().getClassName();

        if (dialogRequest == null) {
            LuckyDogLogger.i(TAG, "realShowLynxPopup, dialogRequest is null");
            DialogActivityManager.onDialogNotShow(commonCallback);
            return;
        }
        ILuckyCatLynxPopupService lynxPopupService = UgServiceMgr.get(ILuckyCatLynxPopupService.class);
        if (lynxPopupService == null) {
            LuckyDogLogger.i(TAG, "realShowLynxPopup, ILuckyCatLynxPopupService is null");
            DialogActivityManager.onDialogNotShow(commonCallback);
            return;
        }
        LuckyDogLogger.i(TAG, "realShowLynxPopup, appvisible = " + LifecycleSDK.isAppVisible() + ", activity = " + curActivity);

        //判断app是否在前台，当前页面是否是FragmentActivity，而且没有finish。否则不弹出气泡
        if (!LifecycleSDK.isAppVisible() || !(curActivity instanceof FragmentActivity) || curActivity.isFinishing()) {
            DialogActivityManager.onDialogNotShow(commonCallback);
            return;
        }
        LuckyDogLogger.i(TAG, "realShowLynxPopup, fits all condition");
        // init data
        JSONObject initData = new JSONObject();
        Bundle data = dialogRequest.getData();
        if (data != null) {
            try {
                JSONObject popupData = new JSONObject();
                popupData.put("title", data.getString("title", ""));
                popupData.put("sub_title", data.getString("sub_title", ""));
                popupData.put("button_text", data.getString("button_text", ""));
                popupData.put("pic_url", data.getString("pic_url", ""));
                popupData.put("schema", data.getString("schema", ""));
                popupData.put("extra", data.getString("extra", ""));
                popupData.put("popup_key", data.getString("popup_key", ""));

                JSONObject rewardJson = new JSONObject();
                rewardJson.put("amount_text", data.getString("reward_amount", ""));
                rewardJson.put("unit_text", data.getString("reward_unit", ""));
                popupData.put("reward", rewardJson);
                initData.put("popupData", popupData);
            } catch (JSONException e) {
                LuckyDogLogger.e(TAG, e.getLocalizedMessage(), e);
            }
        }

        // 处理红包雨数据
        if ("luckydog_red_packet_rain_dialog".equalsIgnoreCase(dialogRequest.getPopupKey())) {
            initData = LuckyDogRedPacketRainDialogManager.INSTANCE.getRawDialogData();

            IFlowerService flowerService = UgServiceMgr.get(IFlowerService.class);
            long popId = dialogRequest.getPopupId();
            LuckyDogLogger.i(TAG, "processing red packet rain dialog, initData = "
                    + initData + ", flowerService = " + flowerService + ", popId = " + popId);
            // The rain check runs only with a flower service present and a positive popup id.
            // Otherwise the rain popup is shown without it.
            if (flowerService != null && popId > 0) {
                List<RedRainInfo> list = flowerService.getAllRedRainList();
                LuckyDogLogger.i(TAG, "check red packet rain dialog should show");
                if (list != null && list.size() > 0) {
                    for (RedRainInfo redRainInfo : list) {
                        String rId = redRainInfo.getId();
                        if (TextUtils.isEmpty(rId)) {
                            LuckyDogLogger.i(TAG, "redRainInfo rId is null");
                            continue;
                        }
                        // Ids are compared as strings: popId 42 matches rId "42". Entries that do
                        // not match are ignored. A matching entry that passes continues the loop,
                        // so every entry with the same id is checked. If no entry matches, the
                        // popup is shown.
                        if (rId.equals(String.valueOf(popId))) {
                            int block = redRainInfo.getBlock();
                            long currentTime = TimeManager.inst().getCurrentTimeStamp();
                            LuckyDogLogger.i(TAG, "current redRainInfo id =  " + redRainInfo.getId()
                                    + ", block = " + redRainInfo.getBlock()
                                    + "startTime = " + redRainInfo.getStartTime()
                                    + ", endTime = " + redRainInfo.getEndTime()
                                    + ", currentTime = " + currentTime);

                            // A rain is rejected if it was already received (block > 0) or its end
                            // time has passed. Both cases report a poll event, clear the showing
                            // state and tell the caller's callback the dialog was not shown.
                            if (block > 0 || currentTime > redRainInfo.getEndTime()) {
                                if (block > 0) {
                                    //已经收过该红包雨了,上报event
                                    WindowEventHelper.onDialogRequestPoll(false, "played",
                                            dialogRequest.getPopupId(), dialogRequest.getPopupTitle()
                                            , dialogRequest.getPopupKey()
                                    );
                                } else {
                                    //已经过期了，上报event
                                    WindowEventHelper.onDialogRequestPoll(false, "expired",
                                            dialogRequest.getPopupId(), dialogRequest.getPopupTitle()
                                            , dialogRequest.getPopupKey()
                                    );
                                }
                                // Clears this class's flags and DialogActivityManager's Lynx state
                                // before the not-shown report, so the next queued dialog is not
                                // held behind this one.
                                resetLynxPopupStatus();
                                DialogActivityManager.resetLynxPopup();
                                DialogActivityManager.onDialogNotShow(commonCallback);
                                return;
                            } else {
                                //logic ok
                                continue;
                            }
                        }
                    }
                }
            }
        }

        // The popup is shown with the mapped schema that passed the authority check and the
        // popup-schema test in realShowLynxDialog.
        lynxPopupService.showPopup((FragmentActivity) curActivity, lynxSchema, initData,
                new ILynxPopupCallback() {
                    @Override
                    public void onStartLoad() {
                        LuckyDogLogger.i(TAG, "realShowLynxPopup, onStartLoad = " + dialogRequest.getPopupId());
                    }

                    @Override
                    public void onLoadSucceed() {
                        LuckyDogLogger.i(TAG, "realShowLynxPopup, onLoadSucceed = " + dialogRequest.getPopupId());
                    }

                    @Override
                    public void onLoadFailed(int errorCode, String errorMessage) {
                        LuckyDogLogger.e(TAG, "realShowLynxPopup, errorCode = " + errorCode + ", errorMsg = " + errorMessage
                                + ", lynxschema = " + dialogRequest.getLynxSchema());
                        resetLynxPopupStatus();
                        DialogActivityManager.resetLynxPopup();//重置气泡状态
                        // Only these three codes lead to a retry. Any other code is treated as a
                        // final failure.
                        boolean needRetry = errorCode == 91006
                                || errorCode == 91005
                                || errorCode == 91007;
                        // A retry puts the same Bundle back on DialogActivityManager's queue and
                        // does not call commonCallback. The retry event is sent only when that
                        // Bundle is non-null, because its fields are read from it.
                        if (needRetry) {
                            LuckyDogLogger.i(TAG, "realShowLynxPopup, retry show lynx popup, id = " +
                                    dialogRequest.getPopupId() + ", data = " + dialogRequest.getData());
                            final Bundle data = dialogRequest.getData();
                            DialogActivityManager.enqueueLynxDialog(data);
                            if (data != null) {
                                //上报重试事件
                                WindowEventHelper.sendRetryLynxPopupEvent(dialogRequest.getPopupId(),
                                        data.getString("sub_title", ""), data.getString("popup_key", ""));
                            }
                        } else {
                            //失败上报Event
                            WindowEventHelper.onLynxPopupFailure(dialogRequest.getPopupId(),
                                    dialogRequest.getPopupTitle(), dialogRequest.getPopupKey());
                            // On a final failure, a popup_type of 2 hands the request to
                            // convertNativeDialog with a null callback instead of reporting it as
                            // not shown. A missing popup_type reads as 0 and takes the not-shown
                            // branch.
                            if (dialogRequest.getData() != null) {
                                Bundle data = dialogRequest.getData();
                                if (data.getInt("popup_type") == 2) {
                                    //尝试转为native弹窗
                                    LuckyDogLogger.i(TAG, "realShowLynxPopup, try convert native dialog, id = "
                                            + dialogRequest.getPopupId() + ", data = " + data);
                                    DialogActivityManager.convertNativeDialog(dialogRequest, null);
                                } else {
                                    DialogActivityManager.onDialogNotShow(commonCallback);
                                }
                            } else {
                                DialogActivityManager.onDialogNotShow(commonCallback);
                            }
                        }
                    }

                    @Override
                    public void onShow() {
                        LuckyDogLogger.i(TAG, "realShowLynxPopup, onShow = " + dialogRequest.getPopupId());
                        WindowLocalStorage.setShownPopupId(dialogRequest.getPopupId());

                        //上报弹出事件
                        WindowEventHelper.sendPopupShowEvent(dialogRequest.getPopupId(),
                                dialogRequest.getPopupTitle(), dialogRequest.getPopupKey());
                        DialogActivityManager.onDialogShow();
                        // 保存展示的红包雨到set中
                        if ("luckydog_red_packet_rain_dialog".equalsIgnoreCase(dialogRequest.getPopupKey())) {
                            LuckyDogLocalStorage.addRedPacketRainId2Set(dialogRequest.getPopupId());
                        }
                    }

                    @Override
                    public void onHide() {
                        LuckyDogLogger.i(TAG, "realShowLynxPopup, onHide = " + dialogRequest.getPopupId());
                    }

                    @Override
                    public void onClose(int type) {
                        LuckyDogLogger.i(TAG, "realShowLynxPopup, closeType = " + type +
                                ", lynxschema = " + dialogRequest.getLynxSchema());
                        resetLynxPopupStatus();
                        DialogActivityManager.resetLynxPopup();
                    }
                }, true);
    }

    /**
     * Opens the request as a full Lynx page. A null request returns without any callback. The show
     * event and shown id are recorded before the page is opened.
     */
    private static void realShowLynxPage(DialogRequest dialogRequest) {
        if (dialogRequest == null) {
            LuckyDogLogger.i(TAG, "realShowLynxPage, dialogRequest is null");
            return;
        }

        //上报事件
        WindowEventHelper.sendPopupShowEvent(dialogRequest.getPopupId(),
                dialogRequest.getPopupTitle(), dialogRequest.getPopupKey());
        WindowLocalStorage.setShownPopupId(dialogRequest.getPopupId());

        LuckyDogLogger.i(TAG, "realShowLynxPage is called, data = " + dialogRequest.getData());
        // Builds the same "popupData" shape as the popup route, so the Lynx side reads the same
        // keys. A JSONException leaves initData empty.
        JSONObject initData = new JSONObject();
        Bundle data = dialogRequest.getData();
        if (data != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("title", data.getString("title", ""));
                jsonObject.put("sub_title", data.getString("sub_title", ""));
                jsonObject.put("button_text", data.getString("button_text", ""));
                jsonObject.put("pic_url", data.getString("pic_url", ""));
                jsonObject.put("schema", data.getString("schema", ""));
                jsonObject.put("extra", data.getString("extra", ""));
                jsonObject.put("popup_key", data.getString("popup_key", ""));

                JSONObject rewardJson = new JSONObject();
                rewardJson.put("amount_text", data.getString("reward_amount", ""));
                rewardJson.put("unit_text", data.getString("reward_unit", ""));
                jsonObject.put("reward", rewardJson);
                initData.put("popupData", jsonObject);
            } catch (JSONException e) {
                LuckyDogLogger.e(TAG, e.getLocalizedMessage(), e);
            }
        }

        // Opens the page with the request's Lynx schema and the application context from the SDK
        // config manager.
        LuckyDogSDKConfigManager.getInstance().openLynxPageWithInitData(
                LuckyDogSDKConfigManager.getInstance().getAppContext(), dialogRequest.getLynxSchema(), initData);
        // The dialog is reported as shown right after the open call, with no show callback to wait
        // for.
        DialogActivityManager.onDialogShow();
    }
}

/*
 * Schedules server-pushed popups and hands them to the dialog queue. showFlexibleDialog first
 * tries to preload the picture, then realShowFlexibleDialog compares the popup's show time with
 * the server clock. A future popup is posted on LuckyDogDialogManager's shared handler, with its
 * runnable kept in sRunnableMap under the popup id. Otherwise enqueueFlexibleDialog runs at once,
 * copying the model into a Bundle that DialogActivityManager uses to start LuckyDogFlexibleDialog.
 * ackSettingsPopupReq posts to a callback URL at most once per five seconds, and openSchema routes
 * a link to this app, another installed app or the app market.
 */
package com.bytedance.ug.sdk.luckydog.window.dialog;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckydog.api.LuckyDogSDK;
import com.bytedance.ug.sdk.luckydog.api.window.DialogProperty;
import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;
import com.bytedance.ug.sdk.luckydog.base.network.NetworkWrapper;
import com.bytedance.ug.sdk.luckydog.base.time.TimeManager;
import com.bytedance.ug.sdk.luckydog.base.utils.ImagePreloadManager;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;
import com.bytedance.ug.sdk.luckydog.base.utils.ToastUtil;
import com.bytedance.ug.sdk.luckydog.base.window.model.PopupModel;
import com.bytedance.ug.sdk.luckydog.window.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LuckyDogFlexibleDialogManager {

    private final static String TAG = "LuckyDogFlexibleDialogManager";


    /**
     * Minimum gap, in milliseconds, between two accepted callback requests in ackSettingsPopupReq.
     */
    private static final long TIME_5_SECONDS = 5 * 1000;

    /**
     * elapsedRealtime of the last accepted callback request, read and written only inside the
     * synchronized ackSettingsPopupReq. It starts at zero, so the first call passes once device
     * uptime exceeds five seconds.
     */
    private static long sLastReqTime;


    //支持的scheme
    public final static Map<String, Integer> SCHEMA_MAP = new HashMap<>();

    static {
        // Keys are compared with Uri.getScheme() in openSchema, and values are app ids that
        // getPackageNameByAid turns into package names. Every id put here has a matching case
        // there.
        SCHEMA_MAP.put("snssdk143",13);
        SCHEMA_MAP.put("snssdk35",35);
        SCHEMA_MAP.put("snssdk2329",2329);
        SCHEMA_MAP.put("dragon1967",1967);
        SCHEMA_MAP.put("novelfm3040",3040);
        SCHEMA_MAP.put("snssdk32",32);
        SCHEMA_MAP.put("snssdk36",36);
        SCHEMA_MAP.put("bds", 1319);
        SCHEMA_MAP.put("ulike",150121);
        SCHEMA_MAP.put("faceu",10001);
        SCHEMA_MAP.put("snssdk1277",1277);
        SCHEMA_MAP.put("lark",1161);
        SCHEMA_MAP.put("snssdk1128",1128);
    }


    /**
     * The download result is not used. Success and failure both continue to
     * realShowFlexibleDialog, so the preload only warms the image cache and a failed download
     * still shows the dialog.
     */
    public static void showFlexibleDialog(final PopupModel popupModel) {
        if (popupModel == null) {
            return;
        }
        if (TextUtils.isEmpty(popupModel.getPicUrl())) {
            realShowFlexibleDialog(popupModel);
            return;
        }

        ImagePreloadManager.getInstance().downloadImage(popupModel.getPicUrl(), new ImagePreloadManager
                .Callback() {

            public void onSuccess(String filePath) {
                LuckyDogLogger.i(TAG, "download success: filePath= " + filePath + ", imageUrl= " + popupModel
                        .getPicUrl());
                realShowFlexibleDialog(popupModel);
            }

            public void onError() {
                LuckyDogLogger.i(TAG, "download fail, imageUrl= " + popupModel.getPicUrl());
                realShowFlexibleDialog(popupModel);
            }
        });
    }

    private static void realShowFlexibleDialog(final PopupModel popupModel) {
        if (popupModel == null) {
            return;
        }

        // A non-positive timestamp means the time source has no usable value yet, so the popup is
        // dropped rather than scheduled against a wrong clock, and its id freed for a later check.
        final long currentTime = TimeManager.inst().getCurrentTimeStamp();
        if (currentTime <= 0L) {
            LuckyDogLogger.i(TAG, "currentTime less than 0, value is " + currentTime);
            LuckyDogDialogManager.sCheckedPopupIdSet.remove(popupModel.getPopupId());
            return;
        }
        // Example: a show time of 10_000 with a current time of 7_000 gives 3_000, so the popup is
        // posted with a 3-second delay. A show time at or before now, including zero, enqueues it
        // at once.
        long timeDiff = popupModel.getTsShowMs() - currentTime;
        LuckyDogLogger.i(TAG, "currentTime= " + currentTime + ", timeDiff= " + timeDiff);
        if (timeDiff > 0) {
            // Any runnable already posted for the same popup id is cancelled before the new one
            // replaces it in the map, so delivering the same popup twice schedules it only once.
            Runnable removeRunnable = LuckyDogDialogManager.sRunnableMap.get(popupModel.getPopupId());
            if (removeRunnable != null) {
                LuckyDogDialogManager.sHandler.removeCallbacks(removeRunnable);
            }
            Runnable postRunnable = new Runnable() {
                @Override
                public void run() {
                    enqueueFlexibleDialog(popupModel);
                }
            };
            LuckyDogDialogManager.sRunnableMap.put(popupModel.getPopupId(), postRunnable);
            LuckyDogDialogManager.sHandler.postDelayed(postRunnable, timeDiff);
        } else {
            enqueueFlexibleDialog(popupModel);
        }
    }

    private static void enqueueFlexibleDialog(PopupModel popupModel) {
        // -1 only labels the log line when the model is null, because the method returns right
        // after logging.
        final long popupId = popupModel == null ? -1 : popupModel.getPopupId();
        LuckyDogLogger.i(TAG, "showFlexibleDialog, popup_id= " + popupId);

        if (popupModel == null) {
            return;
        }
        final Bundle bundle = new Bundle();
        bundle.putLong("popup_id", popupId);
        bundle.putInt("popup_type", popupModel.getPopupType());
        bundle.putString("title", popupModel.getTitle());
        bundle.putString("sub_title", popupModel.getSubTitle());
        bundle.putString("button_text", popupModel.getButton());
        bundle.putStringArrayList("button_bg_color", popupModel.getButtonBgColor());
        bundle.putString("button_bg_url", popupModel.getButtonBgUrl());
        bundle.putString("bg_color", popupModel.getBgColor());
        bundle.putString("close_color", popupModel.getCloseColor());
        bundle.putBoolean("hide_close", popupModel.isHideCloseBtn());
        bundle.putString("callback_url", popupModel.getCallbackUrl());
        bundle.putString("reward_amount", popupModel.getReward() != null ? popupModel
                .getReward().getAmount() : "");
        bundle.putString("reward_unit", popupModel.getReward() != null ? popupModel
                .getReward().getUnit() : "");
        bundle.putString("pic_url", popupModel.getPicUrl());
        bundle.putString("schema", popupModel.getSchema());
        bundle.putBoolean("forbid_landscape", popupModel.isForbidLandscape());
        // Every position other than SCENE_MAIN collapses to SCENE_ALL here, while the raw position
        // is still stored under "position".
        bundle.putInt("key_scene", popupModel.getPosition() == DialogRequest.SCENE_MAIN ? DialogRequest.SCENE_MAIN : DialogRequest.SCENE_ALL);
        bundle.putStringArrayList("key_position_url", popupModel.getPosUrl());
        bundle.putInt("position", popupModel.getPosition());

        bundle.putStringArrayList("block_list", popupModel.getBlockList());
        bundle.putStringArrayList("allow_list", popupModel.getAllowList());

        // A zero or negative expiry leaves the key out of the bundle entirely.
        if (popupModel.getTsExpireMs() > 0L) {
            bundle.putLong("key_expire_time_ms", popupModel.getTsExpireMs());
        }
        bundle.putString("key_priority", DialogProperty.getPriorityNameByValue(
                popupModel.getPriority()));
        // Any queued dialog with the same popup id is removed first, so the fresh bundle replaces
        // it instead of queuing a duplicate.
        if (DialogActivityManager.containsDialog(popupModel.getPopupId())) {
            DialogActivityManager.removeDialog(popupModel.getPopupId());
        }
        DialogActivityManager.enqueueDialog(LuckyDogFlexibleDialog.class, bundle);
    }


    /**
     * Calls within five seconds of the last accepted one are dropped, not deferred. For example,
     * with an accepted call at 100_000 ms, a call at 103_000 is skipped and one at 105_000 goes
     * out. An empty URL returns before the timestamp is touched, so it does not use up the window.
     */
    public static synchronized void ackSettingsPopupReq(final String callbackUrl) {
        LuckyDogLogger.i(TAG, "ackSettingsPopupReq, callbackUrl = " + callbackUrl);
        if (TextUtils.isEmpty(callbackUrl)) {
            return;
        }
        if (SystemClock.elapsedRealtime() - sLastReqTime < TIME_5_SECONDS) {
            return;
        }
        sLastReqTime = SystemClock.elapsedRealtime();

        // Runs on the SDK's executor and sends a POST with no body. err_no defaults to -1 and is
        // only logged, and only a non-empty err_tips reaches the user as a toast. Any exception,
        // including unparsable JSON, is caught and logged.
        LuckyDogSDKConfigManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = (String) NetworkWrapper.executePost(callbackUrl, (JSONObject) null).body();
                    if (TextUtils.isEmpty(response)) {
                        LuckyDogLogger.i(TAG, "callback response is null ");
                        return;
                    }
                    JSONObject responseJson = new JSONObject(response);
                    int errCode = responseJson.optInt("err_no",-1);
                    String errTips = responseJson.optString("err_tips");
                    LuckyDogLogger.i(TAG, "errNo = " +errCode + ", errTips = " + errTips);
                    if (!TextUtils.isEmpty(errTips)) {
                        ToastUtil.showToast(LuckyDogSDKConfigManager.getInstance().getAppContext(), errTips);
                    }
                } catch (Exception e) {
                    LuckyDogLogger.e(TAG, "callback request exception:" + e);
                }
            }
        });

    }


    /**
     * A scheme missing from SCHEMA_MAP leaves appId at 0 and opens through LuckyDogSDK in this
     * app, as does a mapped id equal to the host's own id. For another id, the host opens the link
     * if that app's package is installed; otherwise the market page for that package is shown.
     */
    public static void openSchema(final String schema) {
        if (TextUtils.isEmpty(schema)) {
            return;
        }
        Context context = LuckyDogSDKConfigManager.getInstance().getAppContext();
        Uri uri = Uri.parse(schema);
        int appId = 0;
        // HashMap accepts a null key, so a URI without a scheme gives a null lookup here and appId
        // stays 0.
        if (SCHEMA_MAP.get(uri.getScheme()) != null) {
            appId = SCHEMA_MAP.get(uri.getScheme());
        }
        if (appId == 0 || appId == LuckyDogSDKConfigManager.getInstance().getAppId()) {
            LuckyDogSDK.openSchema(context, schema);
        } else {
            if (AppUtils.checkAppInstalled(context, getPackageNameByAid(appId))) {
                LuckyDogSDKConfigManager.getInstance().openHostSchema(context, schema);
            } else {
                AppUtils.openAppMarket(context, getPackageNameByAid(appId), true);
            }
        }
    }

    /**
     * Ids without a case, including 0, yield an empty string.
     */
    public static String getPackageNameByAid(int appId) {
        String packageName = "";
        switch (appId) {
            case 13:
                packageName = "com.ss.android.article.news";
                break;
            case 2329:
                packageName = "com.ss.android.ugc.aweme.lite";
                break;
            case 1128:
                packageName = "com.ss.android.ugc.aweme";
                break;
            case 35:
                packageName = "com.ss.android.article.lite";
                break;
            case 1967:
                packageName = "com.dragon.read";
                break;
            case 3040:
                packageName = "com.xs.fm";
                break;
            case 1319:
                packageName = "com.sup.android.superb";
                break;
            case 32:
                packageName = "com.ss.android.article.video";
                break;
            case 36:
                packageName = "com.ss.android.auto";
                break;
            case 150121:
                packageName = "com.gorgeous.lite";
                break;
            case 10001:
                packageName = "com.lemon.faceu";
                break;
            case 1277:
                packageName = "com.ss.android.ex.parent";
                break;
            case 1161:
                packageName = "com.ss.android.lark";
                break;
            default:

                break;

        }

        return packageName;
    }
}

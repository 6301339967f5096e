/*
 * Routes popup requests from native activities, H5 keys and Lynx bundles through one static
 * priority queue and shows at most one at a time on the main thread. Enqueue methods offer to
 * QUEUE and call tryShowDialog, which checks global gates, takes the first eligible request in
 * pollDialog and lets the host accept or refuse it in blockingDialog. The showDialog entry
 * rechecks scene, expiry, orientation and page state after a short delay, and then realShowDialog
 * picks the Lynx, H5 or native path. Static flags keep a second popup from starting, and refused
 * requests are re-queued with a blocking reason that is reported when the app goes to the
 * background.
 */
package com.bytedance.ug.sdk.luckydog.window.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckydog.api.callback.IDialogCallback;
import com.bytedance.ug.sdk.luckydog.base.adapter.ILuckyDogAdapterApi;
import com.bytedance.ug.sdk.luckydog.base.manager.DependManager;
import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;
import com.bytedance.ug.sdk.luckydog.base.time.TimeManager;
import com.bytedance.ug.sdk.luckydog.base.utils.ImagePreloadManager;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;
import com.bytedance.ug.sdk.luckydog.window.manager.WindowEventHelper;
import com.bytedance.ug.sdk.luckydog.window.manager.WindowLocalStorage;
import com.bytedance.ug.sdk.luckydog.window.utils.SchemaUtil;
import com.bytedance.ug.sdk.luckydog.window.utils.WindowPollUtils;
import com.bytedance.ug.sdk.tools.lifecycle.LifecycleSDK;
import com.bytedance.ug.sdk.tools.lifecycle.callback.AppLifecycleCallback;
import com.bytedance.ug.sdk.tools.lifecycle.callback.EmptyLifecycleCallback;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;

public class DialogActivityManager {

    private static final String TAG = "DialogActivityManager";
    private static final String LYNX_CLASS_NAME = "com.bytedance.ug.sdk.luckycat.impl.lynx.LuckyCatLynxActivity";
    private static final String LYNX_TRANSPARENT_CLASS_NAME = "com.bytedance.ug.sdk.luckycat.impl.lynx.LuckyCatLynxTransparentActivity";
    /**
     * Delay applied in showDialog before ShowDialogRunnable rechecks and shows an accepted
     * request.
     */
    private static final long DELAY_SHOW_MS = 100L;
    /**
     * Retry period of mTryShowRunnable: while the queue holds requests, tryShowDialog runs again
     * every 5000 ms.
     */
    private static final long DURATION_TRY_SHOW = 5 * 1000L;
    /**
     * True from the moment tryShowDialog commits to a request until a show path finishes or gives
     * up. satisfyPopDialogCondition refuses to start another attempt while it is set, so every
     * early return in the show flow has to clear it.
     */
    public volatile static boolean sPreparingDialog;
    /**
     * Callback of the popup being shown. It is set in realShowDialog or setDialogCallback, fired
     * by onDialogShow and dropped after onDialogDismiss.
     */
    private static IDialogCallback sDialogCallback;
    /**
     * Key of whoever disabled popups; a non-empty value means disabled. Only the first disabler's
     * key is held, and only that key re-enables.
     */
    private static volatile String sDisableKey;
    /**
     * Set while a Lynx popup started by realShowDialog is on screen; cleared by destroyLynxDialog,
     * resetLynxPopup or tryResetLynxPopup.
     */
    private static volatile boolean sIsLynxDialogShowing;
    private static volatile String sProcessingLynxSchema;//正在处理的sChema

    /**
     * Puts the request with the highest priority.value at the head, and among equal priorities the
     * earliest enqueue time. Example: a request at priority 3 compared with one at 5 gets 1 and
     * sorts after it; two at priority 2 enqueued at 100 and 200 compare as -1, so the one at 100
     * comes first.
     */
    private static final PriorityBlockingQueue<DialogRequest> QUEUE = new PriorityBlockingQueue<>(11, new Comparator<DialogRequest>() {
        @Override
        public int compare(DialogRequest dialogRequest, DialogRequest t1) {
            // Defaults to -1, meaning dialogRequest comes first; only the branches below move it
            // after t1.
            int result = -1;
            if (t1.getProperty().priority.value == dialogRequest.getProperty().priority.value) {
                if (t1.getEnqueueTime() < dialogRequest.getEnqueueTime()) {
                    result = 1;
                } else if (t1.getEnqueueTime() == dialogRequest.getEnqueueTime()) {
                    result = 0;
                }
            } else if (t1.getProperty().priority.value >= dialogRequest.getProperty().priority.value) {
                result = 1;
            }
            return result;
        }
    });
    /**
     * All timed retries and show steps are posted to the main thread through this handler.
     */
    private static final Handler S_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Registered in the static block so lifecycle events drive the queue: returning to the
     * foreground retries showing, destroying a Lynx activity may end the tracked Lynx popup, and
     * going to the background flushes blocking reasons.
     */
    private static final AppLifecycleCallback mLifeCycleCallback = new EmptyLifecycleCallback() {
        @Override
        public void onEnterActivityForeground(Activity activity) {
            super.onEnterActivityForeground(activity);
            delayTryShowDialog();
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            super.onActivityDestroyed(activity);
            destroyLynxDialog(activity);
        }

        @Override
        public void onEnterBackground(Activity activity) {
            super.onEnterBackground(activity);
            reportDialogRequestPollWhenBackground();
        }
    };

    /**
     * Sends one failed-poll event for each queued request that has a blocking reason, then clears
     * that reason so the same block is not reported again on the next backgrounding. Exceptions
     * from iterating or reporting are logged and swallowed.
     */
    private static void reportDialogRequestPollWhenBackground() {
        if (QUEUE.size() <= 0) {
            LuckyDogLogger.i(TAG, "reportDialogRequestPollWhenBackground, QUEUE'size <= 0");
            return;
        }
        try {
            for (DialogRequest dialogRequest : QUEUE) {
                if (!TextUtils.isEmpty(dialogRequest.getBlockingReason())) {
                    WindowEventHelper.onDialogRequestPoll(false,
                            dialogRequest.getBlockingReason(), dialogRequest.getPopupId(), dialogRequest.getPopupTitle(),
                            dialogRequest.getPopupKey());
                    dialogRequest.setBlockingReason("");
                }
            }
        } catch (Exception e) {
            LuckyDogLogger.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Ends the tracked Lynx popup when the destroyed activity is one of the two Lynx classes and
     * its current URL has the same path as the schema being processed. A schema that is not an
     * http URL is read as a wrapper whose url query parameter, or failing that surl, carries the
     * page address.
     */
    private static void destroyLynxDialog(Activity activity) {
        if (LYNX_CLASS_NAME.equals(activity.getClass().getName()) || LYNX_TRANSPARENT_CLASS_NAME.equals(activity.getClass().getName())) {
            String lynxURL = LuckyDogSDKConfigManager.getInstance().getCurrentLuckyCatUrl(activity);
            if (!TextUtils.isEmpty(lynxURL)) {
                if (!TextUtils.isEmpty(sProcessingLynxSchema)) {
                    String component = sProcessingLynxSchema;
                    if (!SchemaUtil.isHttpUrl(component)) {
                        Uri schemaUri = Uri.parse(component);
                        component = schemaUri.getQueryParameter("url");
                        if (!SchemaUtil.isHttpUrl(component)) {
                            component = schemaUri.getQueryParameter("surl");
                        }
                    }
                    if (!TextUtils.isEmpty(component)) {
                        Uri lynxUri = Uri.parse(lynxURL);
                        Uri componentUri = Uri.parse(component);
                        // Only the paths are compared, so the same page path with different hosts
                        // or query parameters still counts as the tracked popup.
                        if (lynxUri.getPath().equals(componentUri.getPath())) {
                            sIsLynxDialogShowing = false;
                            sProcessingLynxSchema = null;
                            onDialogDismiss();
                        }
                    }
                }
            }
        }
    }

    /**
     * Top activities whose class names are keys here always block popups locally; only the keys
     * are used, the values are plain markers.
     */
    private static final Map<String, Object> sBlockActivityMap = new HashMap<>();

    static {
        sBlockActivityMap.put("com.bytedance.ug.sdk.luckycat.library.ui.redpacket.RedPacketActivity", new Object());
        // Registering here ties the lifecycle callback to class initialization, so lifecycle
        // events only drive the queue once this class has been loaded.
        LifecycleSDK.registerAppLifecycleCallback(mLifeCycleCallback);
    }

    /**
     * Self-rescheduling retry: each run with a non-empty queue calls tryShowDialog and posts
     * itself again after DURATION_TRY_SHOW; the first run that sees an empty queue ends the loop.
     */
    private static Runnable mTryShowRunnable = new Runnable() {
        @Override
        public void run() {
            if (QUEUE.isEmpty()) {
                S_HANDLER.removeCallbacks(mTryShowRunnable);
            } else {
                tryShowDialog();
                S_HANDLER.postDelayed(mTryShowRunnable, DURATION_TRY_SHOW);
            }
        }
    };

    /**
     * Clears the Lynx popup state so the queue can move on, and fires the stored dismiss callback.
     */
    public static void resetLynxPopup() {
        LuckyDogLogger.i(TAG, "destroyLynxPopup");
        sIsLynxDialogShowing = false;
        sProcessingLynxSchema = null;
        onDialogDismiss();
    }

    /**
     * Entry point for native dialog activities. A null bundle becomes an empty one and a missing
     * key_scene defaults to SCENE_ALL, so the request may show on any page unless the caller chose
     * a scene.
     */
    public static void enqueueDialog(Class<? extends BaseDialogActivity> activityClass, Bundle data) {
        LuckyDogLogger.i(TAG, "enqueueDialog: " + activityClass.getName() + ", before enqueue QUEUE.size: " + QUEUE.size());
        if (data == null) {
            data = new Bundle();
        }
        if (!data.containsKey("key_scene")) {
            data.putInt("key_scene", DialogRequest.SCENE_ALL);
        }
        innerEnqueue(activityClass, data);
    }

    /**
     * Marks the request as H5 so realShowDialog can route it to H5DialogRequestManager by key. The
     * priority arrives as a string under key_priority and the scene is always SCENE_ALL.
     */
    public static void enqueueH5Dialog(String priority, String h5DialogKey) {
        LuckyDogLogger.i(TAG, "enqueueH5Dialog, before enqueue QUEUE.size: " + QUEUE.size() + ", priority: " + priority);
        Bundle data = new Bundle();

        data.putBoolean("key_is_h5_request", true);
        data.putString("key_h5_dialog_key", h5DialogKey);
        data.putInt("key_scene", DialogRequest.SCENE_ALL);
        data.putString("key_priority", priority);

        innerEnqueue(BaseDialogActivity.class, data);
    }

    /**
     * Passes the caller's bundle unchanged: unlike enqueueDialog no default scene is added, and a
     * null bundle is dropped by innerEnqueue.
     */
    public static void enqueueLynxDialog(Bundle data) {
        LuckyDogLogger.i(TAG, "enqueueLynxDialog, before enqueue QUEUE.size: " + QUEUE.size());
        innerEnqueue(LuckyDogFlexibleDialog.class, data);
    }

    /**
     * Shared enqueue step. It drops null data and every request in teen mode; otherwise it queues
     * the request, reports the enqueue, restarts the retry loop and tries to show at once.
     */
    private static void innerEnqueue(Class<? extends BaseDialogActivity> activityClass, Bundle data) {
        if (data == null) {
            LuckyDogLogger.i(TAG, "innerEnqueue, data == null");
            return;
        }

        if (LuckyDogSDKConfigManager.getInstance().isTeenMode()) {
            LuckyDogLogger.i(TAG, "isTeenMode() return;");
            return;
        }

        DialogRequest dialogRequest = new DialogRequest(activityClass, data);
        QUEUE.offer(dialogRequest);
        WindowEventHelper.onDialogRequestEnqueue(dialogRequest.getPopupId(), dialogRequest.getPopupTitle(), dialogRequest.getPopupKey());
        // Removing first keeps a single pending retry runnable, so repeated enqueues do not stack
        // several 5-second loops; the timer restarts from this enqueue.
        S_HANDLER.removeCallbacks(mTryShowRunnable);
        S_HANDLER.postDelayed(mTryShowRunnable, DURATION_TRY_SHOW);
        tryShowDialog();
    }

    /**
     * Linear scan; true if any queued request has this popup id.
     */
    public static boolean containsDialog(long popupId) {
        for (DialogRequest dialogRequest : QUEUE) {
            if (popupId == dialogRequest.getPopupId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the H5 key of the first H5 request the iterator meets, or an empty string when none
     * is queued.
     */
    public static String getH5DialogKeyIfContains() {
        for (DialogRequest dialogRequest : QUEUE) {
            if (dialogRequest.isIsH5Request()) {
                return dialogRequest.getH5DialogKey();
            }
        }
        return "";
    }

    /**
     * Removes every queued H5 request, not just the first.
     */
    public static void removeH5Dialog() {
        Iterator<DialogRequest> iterator = QUEUE.iterator();
        while (iterator.hasNext()) {
            DialogRequest next = iterator.next();
            if (next.isIsH5Request()) {
                iterator.remove();
            }
        }
    }

    /**
     * Walks the queue and removes the first request that is not expired, passes the server
     * conditions, is not held back by a selected task tab and whose scene fits the visible page.
     * Returns null if none qualifies. Synchronized so two callers cannot take the same request.
     */
    private static synchronized DialogRequest pollDialog() {
        final long currentTimeStamp = TimeManager.inst().getCurrentTimeStamp();
        DialogRequest dialogRequest = null;
        Iterator<DialogRequest> iterator = QUEUE.iterator();
        while (iterator.hasNext()) {
            DialogRequest tmpDialogRequest = iterator.next();

            final long dialogExpiredTime = tmpDialogRequest.getExpiredTime();
            // An expiry of -1 means no expiry, and a current time of 0 skips the check. Example:
            // expiry 1000 with current time 2000 drops the request, removes its stored popup id
            // and reports an expired poll; expiry 3000 keeps it.
            if (dialogExpiredTime != -1 && currentTimeStamp != 0 && dialogExpiredTime < currentTimeStamp) {
                LuckyDogLogger.i(TAG, "pollDialog: dialog has expired, currentTime= " + currentTimeStamp + ", dialogExpiredTime= " + dialogExpiredTime + ", id = " + tmpDialogRequest.getPopupId());
                iterator.remove();
                WindowLocalStorage.removePopupFromSet(tmpDialogRequest.getPopupId());
                WindowEventHelper.onDialogRequestPoll(false, "expired", tmpDialogRequest.getPopupId(), tmpDialogRequest.getPopupTitle(), tmpDialogRequest.getPopupKey());
                continue;
            }
            boolean fitDialogCondition = WindowPollUtils.fitDialogCondition(tmpDialogRequest);
            // Requests failing this condition stay queued untouched and are looked at again on the
            // next attempt.
            if (!fitDialogCondition) {
                LuckyDogLogger.i(TAG, "pollDialog: can not poll, id = " + tmpDialogRequest.getPopupId());
                continue;
            }
            // While the task tab is selected no request can be taken; each one seen is tagged and
            // left in place.
            if (LuckyDogSDKConfigManager.getInstance().isTaskTabSelected()) {
                LuckyDogLogger.i(TAG, "pollDialog: task tab is selected");
                tmpDialogRequest.setBlockingReason("task_tab_selected");
                continue;
            }

            // Only SCENE_MAIN and SCENE_NOT_MAIN are filtered here; other scenes, including the
            // kill variants, pass and are settled later by checkScene in ShowDialogRunnable.
            boolean isInMain = SchemaUtil.isMainPageVisible(tmpDialogRequest.getPositionUrl());
            LuckyDogLogger.i(TAG, "pollDialog: isInMain= " + isInMain + "id = " + tmpDialogRequest.getPopupId());
            if (isInMain) {
                if (tmpDialogRequest.getScene() == DialogRequest.SCENE_NOT_MAIN) {
                    continue;
                }
            } else {
                if (tmpDialogRequest.getScene() == DialogRequest.SCENE_MAIN) {
                    continue;
                }
            }
            iterator.remove();
            dialogRequest = tmpDialogRequest;
            break;
        }
        LuckyDogLogger.i(TAG, "pollDialog: " + dialogRequest + ", after pollDialog QUEUE.size: " + QUEUE.size());
        return dialogRequest;
    }

    /**
     * Removes every queued request with this id, not only the first match.
     */
    public static void removeDialog(long popupId) {
        Iterator<DialogRequest> iterator = QUEUE.iterator();
        while (iterator.hasNext()) {
            DialogRequest next = iterator.next();
            if (next.getPopupId() == popupId) {
                iterator.remove();
            }
        }

        LuckyDogLogger.i(TAG, "removeDialog: " + popupId + ", QUEUE.size: " + QUEUE.size());
    }

    /**
     * One-shot retry one second later, used on entering the foreground; unlike mTryShowRunnable it
     * does not repeat.
     */
    public static void delayTryShowDialog() {
        S_HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                tryShowDialog();
            }
        }, 1000L);
    }

    /**
     * Main attempt to show the next popup. Stale Lynx state is cleared first, so a Lynx popup that
     * is no longer on top does not keep blocking the queue. sPreparingDialog is set before the
     * page check so no other attempt starts meanwhile, and is cleared again if the top page blocks
     * popups.
     */
    public static void tryShowDialog() {
        tryResetLynxPopup();
        if (satisfyPopDialogCondition()) {
            sPreparingDialog = true;
            Activity topActivity = LifecycleSDK.getTopActivity();
            LuckyDogLogger.i(TAG, "tryShowDialog, current activity: " + topActivity);
            // A null top activity counts as blocking, so the head gets top_activity_null;
            // otherwise it is tagged in_global_block_list, which also covers server-side blocks.
            if (isInBlockingPages(topActivity)) {
                sPreparingDialog = false;
                DialogRequest dialogRequest = QUEUE.peek();
                if (dialogRequest != null && topActivity != null) {
                    dialogRequest.setBlockingReason("in_global_block_list");
                }
                if (dialogRequest != null && topActivity == null) {
                    dialogRequest.setBlockingReason("top_activity_null");
                }
                return;
            }
            popDialog();
        }
    }

    /**
     * Resets Lynx tracking when a Lynx popup is marked showing, LuckyDogLynxDialogManager still
     * reports its last popup as showing, and the current top activity's class differs, ignoring
     * case, from the one it recorded for that popup.
     */
    private static void tryResetLynxPopup() {
        Activity activity = LifecycleSDK.getTopActivity();
        if (activity == null) {
            LuckyDogLogger.i(TAG, "tryResetLynxPopup, top activity is null");
            return;
        }
        String curActivityClazzName = activity.getComponentName().getClassName();
        LuckyDogLogger.i(TAG, "tryResetLynxPopup, curActivityClazzName = " + curActivityClazzName + ", sIsLynxDialogShowing = " + sIsLynxDialogShowing + ", LuckyDogLynxDialogManager.sLastPopupActivityName = " + LuckyDogLynxDialogManager.sLastPopupActivityName + ", LuckyDogLynxDialogManager.sLastPopupShowing = " + LuckyDogLynxDialogManager.sLastPopupShowing + ", schema = " + sProcessingLynxSchema);
        if (sIsLynxDialogShowing && !TextUtils.isEmpty(sProcessingLynxSchema) && LuckyDogLynxDialogManager.sLastPopupActivityName != null && !LuckyDogLynxDialogManager.sLastPopupActivityName.equalsIgnoreCase(curActivityClazzName) && LuckyDogLynxDialogManager.sLastPopupShowing) {
            LuckyDogLogger.i(TAG, "tryResetLynxPopup, reset lynx pop up status");
            LuckyDogLynxDialogManager.resetLynxPopupStatus();
            resetLynxPopup();
        }
    }

    /**
     * Gate checked before taking a request: popups enabled, no attempt in progress, no native or
     * Lynx popup showing, queue not empty and app visible. On failure the head request records
     * why.
     */
    private static boolean satisfyPopDialogCondition() {
        boolean isForeground = LifecycleSDK.isAppVisible();
        boolean preCondition = isEnable() && !sPreparingDialog && !BaseDialogActivity.isDialogShowing() && !sIsLynxDialogShowing && !QUEUE.isEmpty() && isForeground;
        LuckyDogLogger.i(TAG, "tryShowDialog: isForeground = " + isForeground + " queue size = " + QUEUE.size() + " isDialogShowing = " + BaseDialogActivity.isDialogShowing() + " preparing " + sPreparingDialog + " sIsLynxDialogShowing "
                + sIsLynxDialogShowing + " enable = " + isEnable());
        if (!preCondition) {
            DialogRequest nowHeadRequest = QUEUE.peek();
            if (nowHeadRequest != null) {
                // Later assignments override earlier ones, so dialog_showing wins over processing,
                // which wins over background, then unable. Example: app in background while an
                // attempt is in progress gives processing; foreground with popups disabled gives
                // unable.
                String reason = !isForeground ? "background" : "unable";
                reason = sPreparingDialog ? "processing" : reason;
                reason = (BaseDialogActivity.isDialogShowing() || sIsLynxDialogShowing) ? "dialog_showing" : reason;
                nowHeadRequest.setBlockingReason(reason);
            }
        }
        return preCondition;
    }

    /**
     * A null top activity is treated as blocking, so nothing is shown when no activity is known.
     */
    private static boolean isInLocalBlockingPages(Activity curTopActivity) {
        if (curTopActivity == null) {
            return true;
        }
        final String activityName = curTopActivity.getComponentName().getClassName();
        return sBlockActivityMap.containsKey(activityName);
    }

    /**
     * Blocks on either the local class-name list or the server rules in WindowPollUtils; the
     * server check is skipped when the local one already blocks.
     */
    private static boolean isInBlockingPages(Activity curTopActivity) {
        return isInLocalBlockingPages(curTopActivity) || WindowPollUtils.dialogBlockByServer(curTopActivity);
    }

    /**
     * Only the first caller's key is kept; later calls are ignored while disabled. Example:
     * disable("a") then disable("b") leaves "a", so enable("b") has no effect and only enable("a")
     * re-enables.
     */
    public static void disable(String disableKey) {
        if (TextUtils.isEmpty(sDisableKey)) {
            sDisableKey = disableKey;
        }
    }

    public static void enable(String disableKey) {
        if (!TextUtils.isEmpty(sDisableKey) && sDisableKey.equals(disableKey)) {
            sDisableKey = null;
        }
    }

    /**
     * Enabled exactly when no disable key is held.
     */
    public static boolean isEnable() {
        return TextUtils.isEmpty(sDisableKey);
    }

    /**
     * Takes one request and offers it to the host. When the host accepts, sPreparingDialog stays
     * set here and is cleared by the show steps in this class; each refusal puts the request back
     * and clears the flag so the next attempt can run.
     */
    private static void popDialog() {
        LuckyDogLogger.i(TAG, "popDialog");
        if (!QUEUE.isEmpty()) {
            DialogRequest dialogRequest = pollDialog();
            // pollDialog also returns null when every queued request is filtered out, so this
            // branch is reached with a non-empty queue and must clear the flag.
            if (dialogRequest == null) {
                LuckyDogLogger.e(TAG, "request must not be null");
                sPreparingDialog = false;
                return;
            }

            // Requests that must be Lynx go back into the queue until Lynx is loaded instead of
            // being tried now.
            if (dialogRequest.isForceLynxDialog() && !LuckyDogSDKConfigManager.getInstance().isLynxLoaded()) {
                sPreparingDialog = false;
                LuckyDogLogger.i(TAG, "lynx is not loaded，" + " id = " + dialogRequest.getPopupId());
                QUEUE.offer(dialogRequest);
                dialogRequest.setBlockingReason("lynx_not_ready");
                return;
            }

            boolean isBlock = blockingDialog(dialogRequest);
            if (isBlock) {
                sPreparingDialog = false;
                LuckyDogLogger.i(TAG, "the host can not handler, reEnqueue: " + dialogRequest.getActivityClass().getName() + ", id = " + dialogRequest.getPopupId());
                QUEUE.offer(dialogRequest);
                dialogRequest.setBlockingReason("block_by_host");
                return;
            }
        } else {
            sPreparingDialog = false;
        }
    }

    /**
     * 宿主是否要拦截弹窗
     *
     * @param request
     * @return true : the host intercept the popup
     */
    private static boolean blockingDialog(DialogRequest request) {
        // The adapter from DependManager decides when present, otherwise the config manager; both
        // return whether they will show the request, hence the negation. A null request counts as
        // blocked.
        if (request == null) {
            LuckyDogLogger.i(TAG, "blockingDialog, dialogRequest is null");
            return true;
        }
        boolean isBlock;
        ILuckyDogAdapterApi adapterApi = DependManager.getLuckyDogAdapterImpl();
        if (adapterApi != null) {
            isBlock = !adapterApi.showDialog(String.valueOf(request.getPopupId()), request);
            LuckyDogLogger.i(TAG, "blockingDialog, adapterApi isBlock = " + isBlock);
        } else {
            isBlock = !LuckyDogSDKConfigManager.getInstance().showDialog(request);
            LuckyDogLogger.i(TAG, "blockingDialog, LuckyDogSDKConfigManager isBlock = " + isBlock);
        }
        return isBlock;
    }

    /**
     * Fires the stored callback's onShow and keeps the callback for the later dismiss.
     */
    public static void onDialogShow() {
        if (sDialogCallback != null) {
            sDialogCallback.onShow();
        }
    }

    /**
     * Fires onDismiss once and then drops the callback, so a second dismiss does nothing.
     */
    public static void onDialogDismiss() {
        if (sDialogCallback != null) {
            sDialogCallback.onDismiss();
        }
        sDialogCallback = null;
    }

    /**
     * Uses the callback passed in rather than the stored one, since the not-shown paths in
     * ShowDialogRunnable run before realShowDialog stores it.
     */
    public static void onDialogNotShow(IDialogCallback dialogCallback) {
        if (dialogCallback != null) {
            dialogCallback.onDialogNotShow();
        }
    }

    /**
     * Entry for a request the host accepted; the show checks run on the main thread after
     * DELAY_SHOW_MS.
     */
    static void showDialog(DialogRequest dialogRequest, IDialogCallback callback) {
        LuckyDogLogger.i(TAG, "showDialog: dialog= " + dialogRequest);

        S_HANDLER.postDelayed(new ShowDialogRunnable(dialogRequest, callback), DELAY_SHOW_MS);
    }

    /**
     * Holds one accepted request and its callback; run rechecks what may have changed since the
     * request left the queue, then shows it or hands it back.
     */
    static class ShowDialogRunnable implements Runnable {
        private DialogRequest request;
        private IDialogCallback callback;

        public ShowDialogRunnable(DialogRequest request, IDialogCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public void run() {
            final int checkSceneRes = checkScene(request);
            LuckyDogLogger.i(TAG, "showDialog: checkSceneRes= " + checkSceneRes);
            // The scene says drop: the request is discarded, the caller hears it was not shown,
            // and the next request is tried at once.
            if (checkSceneRes == -1) {
                sPreparingDialog = false;
                onDialogNotShow(callback);
                tryShowDialog();
                return;
            }

            final long currentTime = TimeManager.inst().getCurrentTimeStamp();
            final long dialogExpiredTime = request.getExpiredTime();
            // Same expiry rule as pollDialog, rechecked because time has passed; expired requests
            // are dropped without being re-queued.
            if (dialogExpiredTime != -1 && currentTime != 0 && dialogExpiredTime < currentTime) {
                LuckyDogLogger.i(TAG, "showDialog: dialog has expired, currentTime= " + currentTime + ", dialogExpiredTime= " + dialogExpiredTime);
                WindowLocalStorage.removePopupFromSet(request.getPopupId());
                sPreparingDialog = false;
                onDialogNotShow(callback);
                tryShowDialog();
                return;
            }

            Activity topActivity = LifecycleSDK.getTopActivity();
            // A landscape screen re-queues requests that forbid landscape; no immediate retry
            // follows, so the request waits for the next trigger.
            if (topActivity != null
                    && topActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    && request.isForbidLandscape()) {
                QUEUE.offer(request);
                sPreparingDialog = false;
                LuckyDogLogger.i(TAG, "orientation landscape, and dialog is not support!");
                if (request != null) {
                    request.setBlockingReason("landscape");
                }
                onDialogNotShow(callback);
                return;
            }

            // Final gate without the preparing and queue-empty checks, since this flow holds the
            // flag itself and the request is already out of the queue. A checkScene result of 0
            // (wrong page) also re-queues.
            boolean checkRes = satisfyShowDialogCondition();
            if (!checkRes || checkSceneRes != 1) {
                LuckyDogLogger.i(TAG, "unable to show, reEnqueue: " + request);
                QUEUE.offer(request);
                sPreparingDialog = false;
                onDialogNotShow(callback);
                return;
            }
            showDialog();
        }

        public void showDialog() {
            // A positive popup id that WindowLocalStorage reports as shown is skipped and its
            // entry removed; ids of zero or less bypass this check.
            if (request.getPopupId() > 0 && WindowLocalStorage.hasShownPopup(request.getPopupId())) {
                LuckyDogLogger.i(TAG, "popupId: " + request.getPopupId() + " has shown");
                onDialogNotShow(callback);
                WindowLocalStorage.removePopupFromSet(request.getPopupId());
                sPreparingDialog = false;
                if (request != null) {
                    request.setBlockingReason("has_shown");
                }
                return;
            }
            realShowDialog(request, callback);
        }
    }

    /**
     * Stores the callback for onDialogShow and onDialogDismiss, then picks a path: forced Lynx has
     * no fallback, first-Lynx falls back to a native dialog when the schema is empty or Lynx is
     * not loaded, H5 requests go to H5DialogRequestManager, and the rest start their activity.
     */
    private static void realShowDialog(DialogRequest dialogRequest, IDialogCallback callback) {
        sDialogCallback = callback;
        LuckyDogLogger.i(TAG, "realShowDialog is called, request = " + dialogRequest);
        if (dialogRequest.isForceLynxDialog()) {
            if (TextUtils.isEmpty(dialogRequest.getLynxSchema()) || !LuckyDogSDKConfigManager.getInstance().isLynxLoaded()) {
                LuckyDogLogger.i(TAG, "isForceLynxDialog, lynx_schema is empty or lynx is not loaded");
                onDialogNotShow(callback);
            } else {
                WindowEventHelper.onDialogRequestPoll(true, "",
                        dialogRequest.getPopupId(), dialogRequest.getPopupTitle(), dialogRequest.getPopupKey());
                // These two flags hold back further popups until destroyLynxDialog or a reset
                // clears them.
                sIsLynxDialogShowing = true;
                sProcessingLynxSchema = dialogRequest.getLynxSchema();
                LuckyDogLynxDialogManager.realShowLynxDialog(dialogRequest, callback);
            }
            // The forced path clears the popup id and the preparing flag whether or not the Lynx
            // popup was started.
            WindowLocalStorage.removePopupFromSet(dialogRequest.getPopupId());
            sPreparingDialog = false;
        } else if (dialogRequest.isFirstLynxDialog()) {
            if (TextUtils.isEmpty(dialogRequest.getLynxSchema()) || !LuckyDogSDKConfigManager.getInstance().isLynxLoaded()) {
                convertNativeDialog(dialogRequest, callback);
            } else {
                WindowEventHelper.onDialogRequestPoll(true, "",
                        dialogRequest.getPopupId(), dialogRequest.getPopupTitle(), dialogRequest.getPopupKey());
                sIsLynxDialogShowing = true;
                sProcessingLynxSchema = dialogRequest.getLynxSchema();
                LuckyDogLynxDialogManager.realShowLynxDialog(dialogRequest, callback);
                WindowLocalStorage.removePopupFromSet(dialogRequest.getPopupId());
                sPreparingDialog = false;
            }
        } else if (dialogRequest.isIsH5Request()) {
            H5DialogRequestManager.getInstance().showH5Dialog(dialogRequest.getH5DialogKey());
            // The H5 path reports the show right away and clears the flag without waiting for the
            // page.
            onDialogShow();
            sPreparingDialog = false;
        } else {
            showNativeDialog(dialogRequest, callback);
        }
    }

    /**
     * After 300 ms, shows only if the app is visible and the top activity is not finishing,
     * passing the request's bundle as intent extras; otherwise the request is re-queued with
     * reason background.
     */
    private static void showNativeDialog(final DialogRequest dialogRequest, final IDialogCallback callback) {
        S_HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity topActivity = LifecycleSDK.getTopActivity();
                boolean isAppVisible = LifecycleSDK.isAppVisible();
                if (isAppVisible && topActivity != null && !topActivity.isFinishing()) {
                    final Intent intent = new Intent(topActivity, dialogRequest.getActivityClass());
                    if (dialogRequest.getData() != null) {
                        intent.putExtras(dialogRequest.getData());
                    }
                    WindowEventHelper.onDialogRequestPoll(true, "",
                            dialogRequest.getPopupId(), dialogRequest.getPopupTitle(), dialogRequest.getPopupKey());
                    topActivity.startActivity(intent);
                    WindowLocalStorage.removePopupFromSet(dialogRequest.getPopupId());
                    // Two seconds after starting the activity the preparing flag is cleared; if no
                    // BaseDialogActivity reports showing by then, the callback hears the dialog
                    // was not shown.
                    S_HANDLER.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sPreparingDialog = false;
                            if (!BaseDialogActivity.isDialogShowing()) {
                                onDialogNotShow(callback);
                            }
                        }
                    }, 2 * 1000L);
                } else {
                    sPreparingDialog = false;
                    LuckyDogLogger.i(TAG, "realShowDialog(); is Visible is false; reEnqueue: " + dialogRequest.getActivityClass().getName());
                    QUEUE.offer(dialogRequest);
                    onDialogNotShow(callback);
                    dialogRequest.setBlockingReason("background");
                }
            }
        }, 300);
    }

    /**
     * Native fallback for a first-Lynx request. A pic_url is preloaded first and the dialog is
     * shown whether the download succeeds or fails; without a pic_url it shows directly. Null data
     * returns without showing anything.
     */
    public static void convertNativeDialog(final DialogRequest dialogRequest, final IDialogCallback callback) {
        if (dialogRequest.getData() == null) {
            return;
        }
        final String picUrl = dialogRequest.getData().getString("pic_url", "");
        if (TextUtils.isEmpty(picUrl)) {
            showNativeDialog(dialogRequest, callback);
        } else {
            ImagePreloadManager.getInstance().downloadImage(picUrl, new ImagePreloadManager.Callback() {
                @Override
                public void onSuccess(String filePath) {
                    LuckyDogLogger.i(TAG, "download success: filePath= " + filePath + ", picUrl= " + picUrl);
                    showNativeDialog(dialogRequest, callback);
                }

                @Override
                public void onError() {
                    LuckyDogLogger.i(TAG, "download fail, picUrl= " + picUrl);
                    showNativeDialog(dialogRequest, callback);
                }
            });
        }
    }

    private static boolean satisfyShowDialogCondition() {
        // Evaluated against the current top activity and visibility; a null top activity fails
        // through isInBlockingPages.
        final Activity topActivity = LifecycleSDK.getTopActivity();
        final boolean isForeground = LifecycleSDK.isAppVisible();
        boolean checkRes = isEnable() && isForeground && !BaseDialogActivity.isDialogShowing() && !sIsLynxDialogShowing && !isInBlockingPages(topActivity);
        LuckyDogLogger.i(TAG, "satisfyShowDialogCondition: result= " + checkRes + ", sEnable= " + isEnable()
                + ", topActivity= " + topActivity + ", isDialogShowing = " + BaseDialogActivity.isDialogShowing() + ", sIsLynxDialogShowing = " + sIsLynxDialogShowing + ", isForeground= " + isForeground);
        return checkRes;
    }

    /**
     * @return -1 : drop the request, 0 : keep it queued, 1 : show it
     */
    private static int checkScene(DialogRequest dialogRequest) {
        // A null request is dropped.
        if (dialogRequest == null) {
            return -1;
        }
        if (dialogRequest.getScene() == DialogRequest.SCENE_ALL) {
            return 1;
        }
        // Example: with the main page visible, SCENE_NOT_MAIN yields 0 and
        // SCENE_ALL_BUT_KILL_IN_MAIN yields -1; off the main page, SCENE_MAIN yields 0 and
        // SCENE_ALL_BUT_KILL_NOT_IN_MAIN yields -1. Any other scene yields 1.
        boolean isInMain = SchemaUtil.isMainPageVisible(dialogRequest.getPositionUrl());
        LuckyDogLogger.i(TAG, "checkScene: isInMain= " + isInMain);
        if (isInMain) {
            switch (dialogRequest.getScene()) {
                case DialogRequest.SCENE_NOT_MAIN:
                    return 0;
                case DialogRequest.SCENE_ALL_BUT_KILL_IN_MAIN:
                    return -1;
                default:
                    return 1;
            }
        } else {
            switch (dialogRequest.getScene()) {
                case DialogRequest.SCENE_ALL_BUT_KILL_NOT_IN_MAIN:
                    return -1;
                case DialogRequest.SCENE_MAIN:
                    return 0;
                default:
                    return 1;
            }
        }
    }

    /**
     * Replaces the stored callback directly, overwriting one set by realShowDialog.
     */
    public static void setDialogCallback(IDialogCallback callback) {
        sDialogCallback = callback;
    }

    /**
     * Empty only when both this queue and the config manager's queue are empty.
     */
    public static boolean isDialogQueueEmpty() {
        return QUEUE.isEmpty() && LuckyDogSDKConfigManager.getInstance().isDialogQueueEmpty();
    }

}

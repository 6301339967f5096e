/*
 * Queues in-app notification requests and shows at most one at a time as a dialog over the top
 * activity. A request flows through enqueueNotification, innerEnqueue and tryShowNotification into
 * popNotification, which picks a request and hands it to the host's showNotification. The host
 * then calls NotificationRequest.show, which schedules ShowNotificationRunnable to recheck the
 * conditions and then either show the dialog or put the request back. The shared flag
 * sPreparingNotification lets only one request be in progress. A 5 s repeating retry and the app's
 * foreground events restart the attempt, while each blocked request records why it was held so the
 * reason can be reported when the app goes to the background.
 */
package com.bytedance.ug.sdk.luckydog.window.notification;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckydog.api.callback.INotificationCallback;
import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;
import com.bytedance.ug.sdk.luckydog.base.time.TimeManager;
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

public class NotificationQueueManager {

    private static final String TAG = "NotificationActivityManager";

    /**
     * Period in milliseconds of the repeating retry in mTryShowRunnable; it is restarted on every
     * enqueue.
     */
    private static final long DURATION_TRY_SHOW = 5000L;

    /**
     * Set when tryShowNotification starts an attempt. It stays set while the host and
     * ShowNotificationRunnable handle the request, and is cleared on each reject or re-queue path
     * and at the end of realShowNotification. While it is set, satisfyPopNotificationCondition
     * refuses to start another attempt.
     */
    static volatile boolean sPreparingNotification; // we are preparing to show some notification

    /**
     * Ordered by enqueue time, oldest first. A request that is put back after polling keeps its
     * original enqueue time, so it goes back ahead of anything enqueued later.
     */
    private static final PriorityBlockingQueue<NotificationRequest> QUEUE =
            new PriorityBlockingQueue<>(6, new Comparator<NotificationRequest>() {
                @Override
                public int compare(NotificationRequest r1, NotificationRequest r2) {
                    return Long.compare(r1.getEnqueueTime(), r2.getEnqueueTime());
                }
            });

    /**
     * Non-empty while showing is disabled. Only the key that disabled showing can enable it again.
     */
    private static volatile String sDisableKey;

    private static final Handler S_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * On each foreground entry it retries showing. On going to the background it reports and
     * clears the recorded blocking reasons.
     */
    private final static AppLifecycleCallback mLifeCycleCallback = new EmptyLifecycleCallback() {
        @Override
        public void onEnterActivityForeground(Activity activity) {
            super.onEnterActivityForeground(activity);
            tryShowNotification();
        }

        @Override
        public void onEnterBackground(Activity activity) {
            super.onEnterBackground(activity);
            reportLetterRequestPollWhenBackground();
        }
    };

    private static final long DELAY_SHOW_MS = 100L;

    /**
     * Holds activity class names on which no notification may be popped; only the keys are used.
     */
    private static final Map<String, Object> sBlockActivityMap = new HashMap();
    private static INotificationCallback sNotificationCallback;

    static {
        sBlockActivityMap.put(
                "com.bytedance.ug.sdk.luckycat.library.ui.redpacket.RedPacketActivity",
                new Object());
        LifecycleSDK.registerAppLifecycleCallback(mLifeCycleCallback);
    }

    /**
     * Each queued request that has both a non-empty blocking reason and a model is reported once
     * as a failed poll. Its reason is then cleared, so a later background event does not report it
     * again unless it was blocked anew.
     */
    private static void reportLetterRequestPollWhenBackground() {
        try {
            final int size = QUEUE.size();
            if (size <= 0) {
                LuckyDogLogger.i(TAG, "reportLetterRequestPollWhenBackground, QUEUE'size <= 0");
                return;
            }

            for (NotificationRequest request : QUEUE) {
                InAppNotificationModel notificationModel = request.getInAppNotification();
                if (TextUtils.isEmpty(request.getBlockingReason()) || notificationModel == null) {
                    continue;
                }

                WindowEventHelper.onLetterRequestPoll(false,
                        request.getBlockingReason(),
                        notificationModel.notificationId,
                        notificationModel.title);
                request.setBlockingReason("");
            }
        } catch (Exception e) {
            LuckyDogLogger.e(TAG, e.getLocalizedMessage(), e);
        }
    }


    /**
     * Requests with no model or an empty title are dropped without being queued.
     */
    public static void enqueueNotification(final InAppNotificationModel notification, final InAppNotificationEventListener listener) {
        if (null == notification || TextUtils.isEmpty(notification.title)) {
            return;
        }

        LuckyDogLogger.i(TAG, "prepare enqueue: enqueueNotification(), before enqueue QUEUE.size: " + QUEUE.size());
        Bundle data = new Bundle();
        data.putSerializable(NotificationRequest.KEY_INAPP_NOTIFICATION_MODEL, notification);
        data.putLong(NotificationRequest.KEY_EXPIRE_TIME_MS, notification.expireTimeMs);
        data.putBoolean(NotificationRequest.KEY_FORBID_LANDSCAPE, notification.forbidLandscape);
        // A position equal to SCENE_MAIN maps to SCENE_MAIN; any other position maps to
        // SCENE_ALL.
        data.putInt(NotificationRequest.KEY_SCENE,
                notification.position == NotificationRequest.SCENE_MAIN ? NotificationRequest.SCENE_MAIN : NotificationRequest.SCENE_ALL);
        data.putStringArrayList(NotificationRequest.KEY_POSITION_URL, notification.blockUrls);
        data.putInt(NotificationRequest.KEY_POSITION, notification.position);
        data.putStringArrayList(NotificationRequest.KEY_ALLOW_LIST, notification.allowList);
        data.putStringArrayList(NotificationRequest.KEY_BLOCK_LIST, notification.blockList);

        innerEnqueue(data, listener);
    }

    /**
     * inner enqueue to queue
     */
    private static void innerEnqueue(Bundle requestParams, final InAppNotificationEventListener listener) {
        if (requestParams == null) {
            return;
        }
        if (LuckyDogSDKConfigManager.getInstance().isTeenMode()) {
            LuckyDogLogger.i(TAG, "isTeenMode() return;");
            return;
        }
        NotificationRequest request = new NotificationRequest(requestParams, listener);
        QUEUE.offer(request);

        if (request.getInAppNotification() != null) {
            WindowEventHelper.onLetterRequestEnqueue(request.getInAppNotification().notificationId,
                    request.getInAppNotification().title);
        }

        S_HANDLER.removeCallbacks(mTryShowRunnable);
        S_HANDLER.postDelayed(mTryShowRunnable, DURATION_TRY_SHOW);

        tryShowNotification();
    }

    /**
     * Goes through the queue and removes expired requests on the way, deleting them from local
     * storage and reporting them as "expired". It then returns and removes the first request that
     * passes WindowPollUtils and fits the current page. A request whose expiry is -1 never
     * expires, and none expires while the time source returns 0. For example, an expiry of 1000
     * with a current time of 1500 is removed. Returns null when nothing fits.
     */
    private synchronized static NotificationRequest pollNotification() {
        NotificationRequest result = null;
        final long currentTimeStamp = TimeManager.inst().getCurrentTimeStamp();

        Iterator<NotificationRequest> iterator = QUEUE.iterator();
        while (iterator.hasNext()) {
            NotificationRequest next = iterator.next();
            long expiredTime = next.getExpiredTime();
            if (expiredTime != -1 && currentTimeStamp != 0 && expiredTime < currentTimeStamp) {
                LuckyDogLogger.i(TAG, "pollNotification: notification has expired, currentTime= " + currentTimeStamp + ", expiredTime= " + expiredTime);
                iterator.remove();

                if (next.getInAppNotification() != null) {
                    WindowLocalStorage.removeNotificationFromSet(next.getInAppNotification().notificationId);
                }

                if (next.getInAppNotification() != null) {
                    WindowEventHelper.onLetterRequestPoll(false,
                            "expired",
                            next.getInAppNotification().notificationId,
                            next.getInAppNotification().title);
                }

                continue;
            }

            boolean fitNotificationCondition = WindowPollUtils.fitNotificationCondition(next);

            if (!fitNotificationCondition) {
                LuckyDogLogger.i(TAG, "pollNotification: can not poll");
                continue;
            }

            // A SCENE_NOT_MAIN request is skipped on the main page and a SCENE_MAIN request off
            // it. Every other scene is taken on either side.
            boolean inTopLevelPage = SchemaUtil.isMainPageVisibleForLetter(next.getPositionUrl());
            LuckyDogLogger.i(TAG, "pollNotification, isInMain = " + inTopLevelPage + ", request = " + next);
            if (inTopLevelPage) {
                if (next.getScene() == NotificationRequest.SCENE_NOT_MAIN) {
                    continue;
                }
                iterator.remove();
            } else {
                if (next.getScene() == NotificationRequest.SCENE_MAIN) {
                    continue;
                }
                iterator.remove();
            }
            result = next;
            break;
        }

        LuckyDogLogger.i(TAG, "pollNotification: " + result + ", after pollNotification QUEUE.size: " + QUEUE.size());
        return result;
    }

    /**
     * try to pop notification
     */
    public static void tryShowNotification() {
        if (!satisfyPopNotificationCondition()) {
            return;
        }
        sPreparingNotification = true;
        Activity topActivity = LifecycleSDK.getTopActivity();
        LuckyDogLogger.i(TAG, "tryShowNotification, current activity: " + topActivity);
        if (isInBlockingPages(topActivity)) {
            sPreparingNotification = false;
            NotificationRequest first = QUEUE.peek();
            if (first != null && topActivity != null) {
                first.setBlockingReason("in_global_block_list");
            }
            // isInLocalBlockingPages treats a null activity as blocked, so this case separates
            // that cause from a real block list match.
            if (first != null && topActivity == null) {
                first.setBlockingReason("top_activity_null");
            }
            return;
        }
        popNotification();
    }

    /**
     * check whether to show notification
     */
    private static boolean satisfyPopNotificationCondition() {
        boolean isForeground = LifecycleSDK.isAppForeground();
        boolean result = isEnable() && !sPreparingNotification && !QUEUE.isEmpty() && isForeground;
        LuckyDogLogger.i(TAG, "satisfyPopNotificationCondition: isForeground = " + isForeground
                + " queue size = " + QUEUE.size()
                + " preparing " + sPreparingNotification
                + " enable = " + isEnable()
        );

        NotificationRequest first = QUEUE.peek();
        if (!result && first != null) {
            String reason = isForeground ? "unable" : "background";
            if (sPreparingNotification) {
                reason = "processing";
            }
            first.setBlockingReason(reason);
        }

        return result;
    }

    private static boolean isInLocalBlockingPages(Activity activity) {
        if (activity == null) {
            return true;
        }
        return sBlockActivityMap.containsKey(activity.getComponentName().getClassName());
    }

    private static boolean isInBlockingPages(Activity activity) {
        return isInLocalBlockingPages(activity) || WindowPollUtils.notificationBlockByServer(activity);
    }

    /**
     * Only the first key is kept. For example, disable("a") then disable("b") keeps "a",
     * enable("b") does nothing, and enable("a") re-enables showing.
     */
    public static void disable(String key) {
        if (TextUtils.isEmpty(sDisableKey)) {
            sDisableKey = key;
        }
    }

    public static void enable(String key) {
        if (!TextUtils.isEmpty(sDisableKey) && sDisableKey.equals(key)) {
            sDisableKey = null;
        }
    }

    public static boolean isEnable() {
        return TextUtils.isEmpty(sDisableKey);
    }

    /**
     * pop notification from queue
     */
    private static void popNotification() {
        LuckyDogLogger.i(TAG, "popNotification");
        if (QUEUE.isEmpty()) {
            sPreparingNotification = false;
            return;
        }

        NotificationRequest request = pollNotification();
        if (request == null) {
            LuckyDogLogger.e(TAG, "request must not be null");
            sPreparingNotification = false;
            return;
        }

        final boolean handlerHandled = LuckyDogSDKConfigManager.getInstance().showNotification(request);
        if (!handlerHandled) {
            sPreparingNotification = false;
            LuckyDogLogger.i(TAG, "the host can not handler, reEnqueue = " + request);
            // The request was already removed by pollNotification, so it is put back here with the
            // reason "block_by_host" to be reported later.
            QUEUE.offer(request);
            request.setBlockingReason("block_by_host");
        }
    }

    public static void onNotificationShow() {
        final INotificationCallback callback = sNotificationCallback;
        if (callback != null) {
            callback.onShow();
        }
    }

    /**
     * The callback is cleared after it runs, so each registered callback gets at most one dismiss.
     */
    public static void onNotificationDismiss() {
        final INotificationCallback callback = sNotificationCallback;
        if (callback != null) {
            callback.onDismiss();
        }
        sNotificationCallback = null;
    }

    // the notification do not show
    public static void onNotificationNotShow(INotificationCallback callback) {
        if (callback != null) {
            callback.onNotificationNotShow();
        }
    }

    /**
     * show notification
     */
    static void showNotification(final NotificationRequest request, final INotificationCallback callback) {
        LuckyDogLogger.i(TAG, "showNotification: " + request);
        S_HANDLER.postDelayed(new ShowNotificationRunnable(request, callback), DELAY_SHOW_MS);
    }

    /**
     * real show notification
     */
    private static void realShowNotification(NotificationRequest request, INotificationCallback notificationCallback) {
        final InAppNotificationModel notificationModel = request.getInAppNotification();

        LuckyDogLogger.i(TAG, "realShowNotification, notificationModel = " + notificationModel);
        if (notificationModel != null) {
            WindowEventHelper.onLetterRequestPoll(
                    true,
                    "",
                    notificationModel.notificationId,
                    notificationModel.title);
            InAppNotificationDialog.show(
                    LifecycleSDK.getTopActivity(),
                    notificationModel,
                    request.mListener,
                    notificationCallback
            );

            WindowLocalStorage.removeNotificationFromSet(notificationModel.notificationId);
        } else {
            onNotificationNotShow(notificationCallback);
        }

        sPreparingNotification = false;
    }

    /**
     * The same gate as satisfyPopNotificationCondition without the queue and preparing checks,
     * plus the blocking-page check, evaluated again at show time.
     */
    private static boolean satisfyShowNotificationCondition() {
        final Activity topActivity = LifecycleSDK.getTopActivity();
        final boolean isForeground = LifecycleSDK.isAppForeground();
        boolean result = isEnable() && isForeground && !isInBlockingPages(topActivity);
        LuckyDogLogger.i(TAG, "satisfyShowNotificationCondition: result= " + result +
                ", sEnable= " + isEnable() + ", topActivity= " + topActivity + ", isForeground= " + isForeground);
        return result;
    }

    /**
     * Returns -1 to discard the request, 0 to re-queue it and 1 to show it. SCENE_ALL is always 1.
     * On the main page SCENE_NOT_MAIN gives 0 and SCENE_ALL_BUT_KILL_IN_MAIN gives -1. Off the
     * main page SCENE_MAIN gives 0 and SCENE_ALL_BUT_KILL_NOT_IN_MAIN gives -1. Any other scene,
     * such as SCENE_MAIN on the main page, falls through to 1.
     */
    private static int checkScene(NotificationRequest request) {
        if (request == null) {
            return -1;
        }
        int scene = request.getScene();
        if (scene == NotificationRequest.SCENE_ALL) {
            return 1;
        }

        boolean isInMain = SchemaUtil.isMainPageVisibleForLetter(request.getPositionUrl());
        LuckyDogLogger.i(TAG, "checkScene: isInMain= " + isInMain);
        if (isInMain) { // main
            switch (scene) {
                case NotificationRequest.SCENE_NOT_MAIN:
                    return 0;
                case NotificationRequest.SCENE_ALL_BUT_KILL_IN_MAIN:
                    return -1;
            }

        } else {  // not main
            switch (scene) {
                case NotificationRequest.SCENE_MAIN:
                    return 0;
                case NotificationRequest.SCENE_ALL_BUT_KILL_NOT_IN_MAIN:
                    return -1;
            }
        }
        return 1;
    }

    /**
     * Re-posts itself every 5 s while the queue has entries and stops once it finds the queue
     * empty. Enqueueing starts it again.
     */
    private static Runnable mTryShowRunnable = new Runnable() {
        @Override
        public void run() {
            if (QUEUE.isEmpty()) {
                S_HANDLER.removeCallbacks(mTryShowRunnable);

            } else {
                tryShowNotification();
                S_HANDLER.postDelayed(mTryShowRunnable, DURATION_TRY_SHOW);
            }
        }
    };

    public static void setNotificationCallback(INotificationCallback notificationCallback) {
        sNotificationCallback = notificationCallback;
    }

    /**
     * Runs the final show-time checks on a request that the host accepted. The order is scene,
     * then expiry, then orientation, then page and enable state. Discarded requests are not
     * re-queued and the next one is tried at once. Re-queued requests wait for a later retry.
     */
    static class ShowNotificationRunnable implements Runnable {
        private NotificationRequest request;
        private INotificationCallback callback;

        public ShowNotificationRunnable(NotificationRequest request, INotificationCallback callback) {
            this.request = request;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (request == null) {
                LuckyDogLogger.i(TAG, "ShowNotificationRunnable, request is null");
                return;
            }

            int checkSceneRes = checkScene(request);
            LuckyDogLogger.i(TAG, "showNotification: checkSceneRes= " + checkSceneRes);
            // A -1 result drops the request for good. The attempt ends, the caller is told, and
            // the next request is tried immediately.
            if (checkSceneRes == -1) {
                sPreparingNotification = false;
                onNotificationNotShow(callback);
                tryShowNotification();
                return;
            }

            long currentTimeStamp = TimeManager.inst().getCurrentTimeStamp();
            long expiredTime = request.getExpiredTime();
            // This check runs again because time passes between polling and this delayed run. An
            // expired request is dropped without being re-queued.
            if (expiredTime != -1 && currentTimeStamp != 0 && expiredTime < currentTimeStamp) {
                LuckyDogLogger.i(TAG, "showNotification: has expired, currentTime= " + currentTimeStamp + ", expiredTime= " + expiredTime);

                if (request.getInAppNotification() != null) {
                    WindowLocalStorage.removeNotificationFromSet(request.getInAppNotification().notificationId);
                }

                sPreparingNotification = false;
                onNotificationNotShow(callback);
                tryShowNotification();
                return;
            }

            final Activity topActivity = LifecycleSDK.getTopActivity();
            // In landscape a request that forbids it goes back to the queue with the reason
            // "landscape". Nothing retries here, so the next foreground event or the 5 s retry
            // picks it up again.
            if (topActivity != null && topActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    && request.isForbidLandscape()) {
                LuckyDogLogger.i(TAG, "orientation landscape, and is not support!");
                request.setBlockingReason("landscape");
                QUEUE.offer(request);
                sPreparingNotification = false;
                onNotificationNotShow(callback);
                return;
            }

            // A scene result of 0 ends here too. The request is re-queued, which keeps it for when
            // the page changes.
            if (satisfyShowNotificationCondition() && checkSceneRes == 1){
                showNotification();
            } else {
                LuckyDogLogger.i(TAG, "unable to show, reEnqueue: " + request);
                QUEUE.offer(request);
                sPreparingNotification = false;
                onNotificationNotShow(callback);
            }
        }

        public void showNotification() {
            realShowNotification(request, callback);
        }
    }
}

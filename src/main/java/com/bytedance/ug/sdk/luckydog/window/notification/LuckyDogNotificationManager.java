/*
 * Turns the notifications stored in WindowLocalStorage into queue entries at their scheduled time.
 * On the SDK executor, each stored model whose id passes the checked-id set is compared with the
 * current server time: due ones go into NotificationQueueManager at once, and future ones are
 * posted on a main-looper handler for the remaining delay. Each queued entry carries a listener
 * that vetoes ids already recorded as shown, records the id after a show, and opens the model's
 * schema on click. sCheckedNotificationIdSet is synchronized; sRunnableMap is a plain HashMap.
 */
package com.bytedance.ug.sdk.luckydog.window.notification;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;
import com.bytedance.ug.sdk.luckydog.base.time.TimeManager;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;
import com.bytedance.ug.sdk.luckydog.window.dialog.LuckyDogFlexibleDialogManager;
import com.bytedance.ug.sdk.luckydog.window.manager.WindowLocalStorage;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class LuckyDogNotificationManager {

    private static final String TAG = "LuckyDogNotificationManager";

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * The delayed runnable posted for each notification id, so a pending post for an id can be
     * found and cancelled.
     */
    private static final Map<Long, Runnable> sRunnableMap = new HashMap<>();

    /**
     * Ids already taken in this process; add() returning false marks an id as already handled.
     */
    private static Set<Long> sCheckedNotificationIdSet = Collections.synchronizedSet(new HashSet<Long>());

    /**
     * Runs off the main thread on the SDK executor. Each id is handled at most once per process,
     * whether it is due now or scheduled; an id met while server time is unknown is left for a
     * later check.
     */
    public static void checkShowNotification() {
        LuckyDogSDKConfigManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final LinkedHashSet<InAppNotificationModel> notificationModelSet = WindowLocalStorage.getNotificationSet();
                LuckyDogLogger.i(TAG, "checkShowNotification, notificationModelSet = " + notificationModelSet);
                // 1. 判断数据是否为空
                if (notificationModelSet == null || notificationModelSet.isEmpty()) {
                    return;
                }
                // 2. 遍历数据
                for (InAppNotificationModel model : notificationModelSet) {
                    if (model == null) {
                        continue;
                    }
                    //  3. 判断 id 是否在当前会话中已经做过校验了，如果做过校验则跳过，否则加入到 set 中
                    if (!sCheckedNotificationIdSet.add(model.notificationId)) {
                        LuckyDogLogger.i(TAG, "checkShowNotification, id = " + model.notificationId + " is processing");
                        continue;
                    }
                    // 4. 获取当前时间
                    final long currentTimeStamp = TimeManager.inst().getCurrentTimeStamp();
                    // A timestamp of 0 or less means the time is unknown. The id is dropped from
                    // the set so a later call can retry it, and returning also leaves every
                    // remaining model unchecked.
                    if (currentTimeStamp <= 0L) {
                        LuckyDogLogger.i(TAG, "checkShowNotification, currentTime error, value = " + currentTimeStamp);
                        sCheckedNotificationIdSet.remove(model.notificationId);
                        return;
                    }
                    // 5. 相差时间
                    final long timeDiff = model.showTimeMs - currentTimeStamp;
                    LuckyDogLogger.i(TAG, "currentTime= " + currentTimeStamp + ", timeDiff= " + timeDiff);
                    // 6. 未到展示时间，添加定时器
                    if (timeDiff > 0) {
                        final Runnable oldRunnable = sRunnableMap.get(model.notificationId);
                        if (oldRunnable != null) {
                            sHandler.removeCallbacks(oldRunnable);
                        }
                        final Runnable newRunnable = new Runnable() {
                            @Override
                            public void run() {
                                pushNotificationQueue(model);
                            }
                        };

                        sRunnableMap.put(model.notificationId, newRunnable);
                        // A delayed entry is queued on the main thread, while a due entry is
                        // queued from the executor thread.
                        sHandler.postDelayed(newRunnable, timeDiff);
                    } else {
                        pushNotificationQueue(model);
                    }
                }
            }
        });
    }

    private static void pushNotificationQueue(final InAppNotificationModel model) {
        LuckyDogLogger.i(TAG, "pushNotificationQueue is called");
        NotificationQueueManager.enqueueNotification(model, new InAppNotificationEventListener() {
            @Override
            public boolean beforeShow(InAppNotificationModel model) {
                // Checked when the banner is about to show, so an id shown between scheduling and
                // display is skipped rather than shown twice.
                if (WindowLocalStorage.hasShownNotification(model.notificationId)) {
                    LuckyDogLogger.i(TAG, "notificationId = " + model.notificationId + " has shown");
                    return true;
                }

                return false;
            }

            @Override
            public void afterShow(Activity activity, InAppNotificationModel model) {
                // Persists the id once the banner is shown, which makes later beforeShow checks
                // veto it.
                WindowLocalStorage.setShownNotificationId(model.notificationId);
            }

            @Override
            public void onNotificationClick(Activity activity, InAppNotificationModel model) {
                // A click opens the model's schema through the flexible dialog manager.
                LuckyDogFlexibleDialogManager.openSchema(model.schema);
            }
        });
    }


}

/*
 * Static entry point for campaign timing. At init it picks one timing source. With no adapter,
 * DefaultSceneTimerTaskManager measures time itself. With an adapter, a callback registered on it
 * forwards durations to AppActivateTimerManager. The lifecycle callback saves durations whenever
 * the app goes to the background. Scene timing calls have effect only in the default mode, and
 * schema calls go to TimerTaskHelper.
 */
package com.bytedance.ug.sdk.luckydog.base.task;

import android.app.Activity;

import com.bytedance.ug.sdk.luckydog.base.adapter.ILuckyDogAdapterApi;
import com.bytedance.ug.sdk.luckydog.base.adapter.ITimeTaskCallback;
import com.bytedance.ug.sdk.luckydog.base.manager.DependManager;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;
import com.bytedance.ug.sdk.tools.lifecycle.LifecycleSDK;
import com.bytedance.ug.sdk.tools.lifecycle.callback.AppLifecycleCallback;
import com.bytedance.ug.sdk.tools.lifecycle.callback.EmptyLifecycleCallback;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class LuckyDogTaskManager {
    private static final String TAG = "LuckyDogTaskManager";
    /**
     * Set only in init and false until then, so the scene timing methods do nothing before init.
     */
    private static volatile boolean useDefaultSceneTimerTask;
    private static volatile AtomicBoolean hasInit = new AtomicBoolean(false);

    private static final AppLifecycleCallback mCallback = new EmptyLifecycleCallback() {
        @Override
        public void onEnterBackground(Activity activity) {
            super.onEnterBackground(activity);
            // Saved before branching, so both timing modes persist durations on background.
            AppActivateTimerManager.getInstance().saveDurationToSp();
            if (useDefaultSceneTimerTask) {
                DefaultSceneTimerTaskManager.getInstance().onEnterBackground();
            } else {
                // In adapter mode, the upload check happens here. In default mode,
                // DefaultSceneTimerTaskManager runs it when its timer actually stops.
                AppActivateTimerManager.getInstance().checkUpload(false);
            }
        }

        @Override
        public void onEnterForeground(Activity activity) {
            super.onEnterForeground(activity);
            if (useDefaultSceneTimerTask) {
                DefaultSceneTimerTaskManager.getInstance().onEnterForeground();
            }
        }
    };

    public static void init() {
        LuckyDogLogger.i(TAG, "init is called");
        // Calls after a completed init return here; the flag is set only at the end of init.
        if (hasInit.get()) {
            return;
        }
        ILuckyDogAdapterApi impl = DependManager.getLuckyDogAdapterImpl();
        // A missing adapter implementation selects the built-in scene timer.
        useDefaultSceneTimerTask = (impl == null);
        LuckyDogLogger.i(TAG, "获取计时适配层；impl == null ? " + (impl == null));
        LifecycleSDK.registerAppLifecycleCallback(mCallback);
        // Forces creation of the AppActivateTimerManager singleton, which both timing modes report
        // to.
        AppActivateTimerManager.getInstance();
        if (useDefaultSceneTimerTask) {
            LuckyDogLogger.i(TAG, "init() sdk的场景计时");
            // Creating the singleton starts its timer at once if the app is already in the
            // foreground.
            DefaultSceneTimerTaskManager.getInstance();
        } else {
            LuckyDogLogger.i(TAG, "init() 使用抖极的计时协议");
            // The adapter is asked for ticks every TIMER_SCHEDULE_PERIOD_SEC seconds, and each one
            // goes to updateDuration with the same false flag that a built-in timer tick uses.
            impl.registerTimeTask("luckydog_scene_time", TimerTaskHelper.TIMER_SCHEDULE_PERIOD_SEC, new ITimeTaskCallback() {
                @Override
                public void onTimeUpdate(int usageDuration, int readDuration, Map<String, Integer> sceneReadDuration) {
                    AppActivateTimerManager.getInstance().updateDuration(usageDuration, readDuration, sceneReadDuration, false);
                }
            });
        }
        hasInit.compareAndSet(false, true);
    }

    public static void onPrivacyOk() {
        AppActivateManager.getInstance().onPrivacyOk();
    }

    public static void tryReportAppActivate() {
        AppActivateManager.getInstance().tryReportAppActivate(false);
    }

    /**
     * No effect when an adapter supplies timing.
     */
    public static void startTimer(String scene) {
        if (useDefaultSceneTimerTask) {
            DefaultSceneTimerTaskManager.getInstance().startTimer(scene);
        }
    }

    public static void setConsumeDuration(String scene, int durationSecond) {
        if (useDefaultSceneTimerTask) {
            DefaultSceneTimerTaskManager.getInstance().setConsumeDuration(scene, durationSecond);
        }
    }

    public static void stopTimer(String scene) {
        if (useDefaultSceneTimerTask) {
            DefaultSceneTimerTaskManager.getInstance().stopTimer(scene);
        }
    }

    public static boolean isLuckyDogUnionSchema(String schema) {
        return TimerTaskHelper.isLuckyDogUnionSchema(schema);
    }

    public static void handleSchema(String schema) {
        TimerTaskHelper.handleSchema(schema);
    }
}

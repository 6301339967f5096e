/*
 * Tracks how long the app is in use and how long content scenes are being read, and reports both
 * to AppActivateTimerManager. Two flags, usage timing and read timing, decide whether the shared
 * periodic timer from TimerTaskManager runs: it starts when either is set and stops only when both
 * are cleared. On each tick, onTimerRun reports the interval as usage and read seconds, plus a
 * per-scene map. Lifecycle calls and scene start and stop calls flip the flags. setConsumeDuration
 * instead reports an externally measured duration at once.
 */
package com.bytedance.ug.sdk.luckydog.base.task;

import android.text.TextUtils;

import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;
import com.bytedance.ug.sdk.tools.lifecycle.LifecycleSDK;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class DefaultSceneTimerTaskManager implements TimerTaskManager.ITimerTaskListener {

    private static final String TAG = "LuckyDogSceneTimeManager";
    /**
     * Placeholder entry for a null or empty scene. It keeps read timing active but is left out of
     * every per-scene duration map.
     */
    private static final String NULL_READ_SCENE = "null_read_scene";

    private volatile boolean mIsUsageTiming;
    private volatile boolean mIsReadTiming;
    private volatile boolean mIsBackground;
    private volatile boolean mIsTimerRunning;
    /**
     * Scenes currently being read. The copy-on-write set lets onTimerRun iterate while the
     * unsynchronized startTimer and stopTimer change it. Starting the same scene twice keeps one
     * entry, so a single stop ends it.
     */
    private volatile Set<String> mIsTimingScenes = new CopyOnWriteArraySet<>();
    /**
     * Per-call scratch map that onTimerRun and setConsumeDuration clear and refill before each
     * updateDuration call.
     */
    private volatile HashMap<String, Integer> sceneReadDuration = new HashMap<>();

    private static class Singleton {
        private static final DefaultSceneTimerTaskManager INSTANCE = new DefaultSceneTimerTaskManager();
    }

    public static DefaultSceneTimerTaskManager getInstance() {
        return Singleton.INSTANCE;
    }

    private DefaultSceneTimerTaskManager() {
        // Registers this object as the tick listener with a period of TIMER_SCHEDULE_PERIOD_SEC (5
        // seconds) before any start can schedule the task.
        TimerTaskManager.getInstance().init(TimerTaskHelper.TIMER_SCHEDULE_PERIOD_SEC, this);
        // If the singleton is created while the app is already in the foreground, usage timing
        // begins now, because that foreground event has already passed.
        if (LifecycleSDK.isAppForeground()) {
            LuckyDogLogger.i(TAG, "isForeground() is true");
            mIsBackground = false;
            mIsUsageTiming = true;
            tryStartTimerTask();
        }
    }

    private synchronized void tryStartTimerTask() {
        LuckyDogLogger.i(TAG, "tryStartTimerTask() on call; mIsTimerRunning = " + mIsTimerRunning);
        // Keeps repeated starts from rescheduling; the flag is only cleared in tryStopTimerTask.
        if (!mIsTimerRunning) {
            TimerTaskManager.getInstance().startTimerTask();
            mIsTimerRunning = true;
        }
    }

    private synchronized void tryStopTimerTask() {
        LuckyDogLogger.i(TAG, "tryStopTimerTask() on call; mIsReadTiming = " + mIsReadTiming + "; mIsUsageTiming = " + mIsUsageTiming);
        // The timer keeps running while either reading or usage is counted. A real stop also
        // triggers checkUpload(false).
        if (!mIsReadTiming && !mIsUsageTiming) {
            TimerTaskManager.getInstance().stopTimerTask();
            mIsTimerRunning = false;
            AppActivateTimerManager.getInstance().checkUpload(false);
        }
    }

    public void startTimer(String scene) {
        LuckyDogLogger.i(TAG, "startTimer(" + scene + ") on call;");
        // Reading a scene counts as usage too, even if the app is in the background.
        mIsUsageTiming = true;
        mIsReadTiming = true;
        if (!TextUtils.isEmpty(scene)) {
            mIsTimingScenes.add(scene);
        } else {
            mIsTimingScenes.add(NULL_READ_SCENE);
        }
        tryStartTimerTask();
    }

    public synchronized void setConsumeDuration(String scene, int durationSecond) {
        LuckyDogLogger.i(TAG, "setConsumeDuration(" + scene + ") is called; durationSecond = " + durationSecond);
        // Durations under one second, including zero and negatives, are dropped without reporting.
        if (durationSecond < 1) {
            return;
        }
        // Example: ("video", 30) in the foreground gives updateDuration(0, 30, {video=30}, true);
        // in the background with no reading it gives (30, 30, {video=30}, true).
        sceneReadDuration.clear();
        if (!TextUtils.isEmpty(scene) && !NULL_READ_SCENE.equals(scene)) {
            sceneReadDuration.put(scene, durationSecond);
        }
        // usage time is only added here when the timer is not already counting it
        AppActivateTimerManager.getInstance().updateDuration(mIsUsageTiming ? 0 : durationSecond, durationSecond, sceneReadDuration, true);
    }

    public void stopTimer(String scene) {
        LuckyDogLogger.i(TAG, "stopTimer(" + scene + ") on call;");
        if (!TextUtils.isEmpty(scene)) {
            mIsTimingScenes.remove(scene);
        } else {
            mIsTimingScenes.remove(NULL_READ_SCENE);
        }
        // Read timing ends only when the last scene stops. In the background, usage also ends
        // then, since only reading kept it alive.
        if (mIsTimingScenes.isEmpty()) {
            mIsReadTiming = false;
            if (mIsBackground) {
                mIsUsageTiming = false;
            }
            tryStopTimerTask();
        }
    }

    @Override
    public synchronized void onTimerRun(int intervalSec) {
        sceneReadDuration.clear();
        // Example: with scenes {a, null_read_scene} and a 5-second interval, the map becomes {a=5}
        // and read time is 5.
        if (mIsReadTiming && !mIsTimingScenes.isEmpty()) {
            for (String scene : mIsTimingScenes) {
                if (NULL_READ_SCENE.equals(scene)) {
                    continue;
                }
                sceneReadDuration.put(scene, intervalSec);
            }
        }
        try {
            // Usage and read seconds are decided separately, so a foreground tick with no reading
            // reports (5, 0, {}).
            AppActivateTimerManager.getInstance().updateDuration(mIsUsageTiming ? intervalSec : 0, mIsReadTiming ? intervalSec : 0, sceneReadDuration, false);
        } catch (ClassCastException e) {
            LuckyDogLogger.e(TAG, e.getMessage());
        }
    }

    public void onEnterBackground() {
        LuckyDogLogger.i(TAG, "onEnterBackground() on call");
        mIsBackground = true;
        // While a scene is still being read, usage timing continues in the background.
        if (!mIsReadTiming) {
            mIsUsageTiming = false;
        }
        tryStopTimerTask();
    }

    public void onEnterForeground() {
        LuckyDogLogger.i(TAG, "onEnterForeground() on call");
        mIsBackground = false;
        // Returning to the foreground always resumes usage timing, whether or not reading is
        // active.
        mIsUsageTiming = true;
        tryStartTimerTask();
    }
}

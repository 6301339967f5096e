/*
 * Wraps a java.util.Timer that runs one repeating task, calling the registered listener once per
 * period. init sets the listener and period. startTimerTask creates the timer and task only if
 * they are missing. stopTimerTask cancels both and clears them, so the next start builds fresh
 * ones.
 */
package com.bytedance.ug.sdk.luckydog.base.task;

import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;

import java.util.Timer;
import java.util.TimerTask;

public class TimerTaskManager {

    private static final String TAG = "TimerTaskManager";

    public interface ITimerTaskListener {
        void onTimerRun(int intervalSec);
    }

    private Timer mTimer;
    /**
     * The default of 5 seconds is kept when init receives a value that is not positive.
     */
    private int mIntervalSec = TimerTaskHelper.TIMER_SCHEDULE_PERIOD_SEC;
    private ITimerTaskListener mListener;
    private TimerTask mTimerTask;

    private static class Singleton {
        private static final TimerTaskManager INSTANCE = new TimerTaskManager();
    }

    public static TimerTaskManager getInstance() {
        return Singleton.INSTANCE;
    }

    private TimerTaskManager() {
    }

    public void init(int intervalSec, ITimerTaskListener listener) {
        LuckyDogLogger.i(TAG, "init() on call; intervalSec = " + intervalSec);
        mListener = listener;
        if (intervalSec > 0) {
            mIntervalSec = intervalSec;
        }
    }

    public synchronized void startTimerTask() {
        LuckyDogLogger.i(TAG, "startTimerTask() called");
        // A cancelled Timer cannot schedule again, which is why stop clears it and this recreates
        // it.
        if (mTimer == null) {
            mTimer = new Timer("AppActivateTimerManager");
        }
        // A second start while the task exists does nothing, so there is never more than one
        // periodic task.
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (mListener != null) {
                        // Runs on the Timer's background thread, not the main thread.
                        mListener.onTimerRun(mIntervalSec);
                    }
                }
            };
            // The first run comes after one full period, not at once; a period of 5 gives a 5000
            // ms delay and repeat.
            mTimer.schedule(mTimerTask, mIntervalSec * 1000L, mIntervalSec * 1000L);
        }
    }

    public synchronized void stopTimerTask() {
        LuckyDogLogger.i(TAG, "stopTimerTask() called");
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }
}

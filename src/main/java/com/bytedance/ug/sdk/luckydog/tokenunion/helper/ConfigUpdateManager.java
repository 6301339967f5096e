/*
 * Polls for a device ID on a background Timer thread and, once TokenUnionConfigManager reports a
 * non-empty one, hands it to the caller's callback and stops. The singleton itself holds no state.
 * Each init call creates its own Timer and TimerTask. The task captures both so it can cancel them
 * from inside run.
 */
package com.bytedance.ug.sdk.luckydog.tokenunion.helper;

import android.text.TextUtils;

import com.bytedance.ug.sdk.luckydog.tokenunion.manager.TokenUnionConfigManager;
import com.bytedance.ug.sdk.luckydog.tokenunion.utils.TokenUnionLogger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 轮询检测设备ID，取到之后
 *  触发一次回调
 */
public class ConfigUpdateManager {
    private final static String TAG = "ConfigUpdateManager";
    /**
     * Poll interval in milliseconds; with the zero initial delay in init, checks run at about 0,
     * 100 and 200 ms until an ID appears.
     */
    private static final long TIMER_SCHEDULE_PERIOD = 100L;

    private ConfigUpdateManager() {

    }

    private static class Singleton {
        private static ConfigUpdateManager sInstance = new ConfigUpdateManager();
    }

    public static ConfigUpdateManager getInstance() {
        return Singleton.sInstance;
    }

    /**
     * Each call polls with its own timer and tells its own callback.
     */
    public void init(final ICallback callback) {
        final Timer timer = new Timer("TokenUnionSDK_ConfigUpdateManager");
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                String deviceId = TokenUnionConfigManager.getInstance().getDeviceId();
                // A null or empty ID just waits for the next tick; there is no timeout, so polling
                // continues until an ID appears.
                if (TextUtils.isEmpty(deviceId)) {
                    return;
                }
                TokenUnionLogger.d(TAG, "ConfigUpdateManager onConfigUpdate");
                // Even with a null callback the timer is still cancelled once an ID is found.
                if (callback != null) {
                    // Runs on the Timer's own thread, not on the thread that called init.
                    callback.onConfigUpdate(deviceId);
                }
                // Stops this call's polling right after the first non-empty device ID, so its
                // onConfigUpdate fires at most once.
                destroy(timer, this);

            }
        };
        timer.schedule(timerTask, 0, TIMER_SCHEDULE_PERIOD);
    }

    /**
     * Cancelling the Timer ends its thread once the current task returns; cancelling the task as
     * well keeps it from being run again.
     */
    private void destroy(Timer timer, TimerTask timerTask) {
        if (timer != null) {
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    public interface ICallback {
        /**
         * 当检测到设备ID非空的时候回调
         * 回调之后就结束轮询了，即保证只触发一次
         */
        void onConfigUpdate(String deviceId);
    }
}

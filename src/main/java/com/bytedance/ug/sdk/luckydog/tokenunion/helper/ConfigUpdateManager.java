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
    private static final long TIMER_SCHEDULE_PERIOD = 100L;

    private ICallback mConfigUpdateCallback;

    private ConfigUpdateManager() {

    }

    private static class Singleton {
        private static ConfigUpdateManager sInstance = new ConfigUpdateManager();
    }

    public static ConfigUpdateManager getInstance() {
        return Singleton.sInstance;
    }

    private Timer mTimer;

    /**
     * Each call starts a new timer and replaces the old references, so call init once.
     */
    public void init(ICallback callback) {
        mTimer = new Timer("TokenUnionSDK_ConfigUpdateManager");
        mConfigUpdateCallback = callback;
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                String deviceId = TokenUnionConfigManager.getInstance().getDeviceId();
                if (TextUtils.isEmpty(deviceId)) {
                    return;
                }
                TokenUnionLogger.d(TAG, "ConfigUpdateManager onConfigUpdate");
                // Checked again on every tick because the callback may be null.
                if (mConfigUpdateCallback != null) {
                    mConfigUpdateCallback.onConfigUpdate(deviceId);
                }
                // Stops polling right after the first non-empty device ID, so onConfigUpdate fires
                // at most once.
                destroy();

            }
        };
        // Runs at once and then every 100 ms until a device ID is available; an empty ID only
        // waits for the next tick.
        mTimer.schedule(mTimerTask, 0, TIMER_SCHEDULE_PERIOD);
    }

    private TimerTask mTimerTask;

    private void destroy() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    public interface ICallback {
        /**
         * 当检测到设备ID非空的时候回调
         * 回调之后就结束轮询了，即保证只触发一次
         */
        void onConfigUpdate(String usefulId);
    }
}

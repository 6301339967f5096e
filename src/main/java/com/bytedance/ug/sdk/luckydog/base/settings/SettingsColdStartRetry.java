/*
 * Schedules one delayed re-request of activity settings after a cold-start settings request fails
 * because there is no network. registerColdStartFailEvent passes mCallback to CallbackCenter.
 * onCall keeps only cold-start scenes that carry a no-network fail code, then starts a new Timer.
 * After DELAY_TIME that timer calls LuckyDogSettingsManager.updateActivitySettings with the failed
 * scene. When the task runs, destroy unregisters the callback and cancels the timer, so later
 * failures go unhandled until registration happens again.
 */
package com.bytedance.ug.sdk.luckydog.base.settings;

import com.bytedance.ug.sdk.luckydog.base.callback.Callback;
import com.bytedance.ug.sdk.luckydog.base.callback.CallbackCenter;
import com.bytedance.ug.sdk.luckydog.base.event.SettingFailEvent;
import com.bytedance.ug.sdk.luckydog.base.network.NetworkExceptionUtil.ClientErrorCode;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description: 冷启时，如果因无网络导致请求下发settings失败，
 * 延迟一段时间后再次尝试下发settings
 */
public class SettingsColdStartRetry {
    private static final String TAG = "SettingsColdStartRetry";
    /**
     * 6 * 1000 = 6000 ms pass between the failure event and the retry.
     */
    private static final int DELAY_TIME = 6 * 1000;

    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * A single final instance is kept so the same object is passed to both register and
     * unregister.
     */
    private final Callback<SettingFailEvent> mCallback = new Callback<SettingFailEvent>() {
        @Override
        public void onCall(final SettingFailEvent event) {
            // Both values are copied into finals so the TimerTask can capture them, and the retry
            // reuses the failing request's scene.
            final int scene = event.scene;
            final int failCode = event.failCode;
            LuckyDogLogger.i(TAG, "SettingsFailEvent, scene is " + scene + ", failCode is " + failCode);
            // Both checks must pass; for example, a cold-start scene with any fail code other than
            // the two no-network codes returns here and nothing is scheduled.
            if (!isColdStart(scene) || !isNetworkNotAvailable(failCode)) {
                return;
            }

            try {
                // A retry still pending is replaced by this one.
                if (mTimer != null) {
                    mTimer.cancel();
                }
                // A fresh Timer is created each time because a cancelled java.util.Timer rejects
                // new tasks.
                mTimer = new Timer(TAG);
                mTimerTask = new TimerTask() {

                    @Override
                    public void run() {
                        LuckyDogLogger.i(TAG, "no network, updateActivitySettings called");
                        LuckyDogSettingsManager.updateActivitySettings(scene);
                        // Unregisters mCallback after the retry, so a second no-network failure
                        // gets no retry unless registerColdStartFailEvent is called again.
                        destroy();
                    }
                };
                mTimer.schedule(mTimerTask, DELAY_TIME);
            } catch (Throwable throwable) {
                LuckyDogLogger.e(TAG, "SettingsFailEvent, throwable is " + throwable);
            }
        }
    };

    private SettingsColdStartRetry() {

    }

    public static SettingsColdStartRetry getInstance() {
        return Singleton.sInstance;
    }

    private static class Singleton {
        private static final SettingsColdStartRetry sInstance = new SettingsColdStartRetry();
    }

    public void registerColdStartFailEvent() {
        LuckyDogLogger.i(TAG, "registerColdStartFailEvent called");
        CallbackCenter.register(mCallback);
    }

    private void destroy() {
        CallbackCenter.unregister(mCallback);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    private boolean isColdStart(final int scene) {
        return LuckyDogSettingsManager.SCENE_FIRST_REQ == scene || LuckyDogSettingsManager.SCENE_COLD_START_REQ == scene;
    }

    private boolean isNetworkNotAvailable(final int failCode) {
        return ClientErrorCode.OP_ERROR_NO_CONNECTION == failCode || ClientErrorCode.OP_ERROR_NETWORK_ERROR == failCode;
    }
}

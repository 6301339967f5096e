/*
 * Singleton around the system Vibrator: startVibrate lazily fetches it, cancels any running
 * vibration and starts a new one for the given milliseconds, and stopVibrate cancels. Both methods
 * are synchronized.
 */
package com.bytedance.ug.sdk.luckydog.base.shake;

import android.content.Context;
import android.os.Vibrator;

import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;

public class VibrateManager {

    public static final String KEY_VIBRATE_DURATION = "duration";
    private static final String TAG = "VibrateManager";
    /**
     * Records only the last call; it is not reset when a vibration ends on its own.
     */
    private volatile boolean mIsVibrate;
    private Vibrator mVibrator;

    private VibrateManager() {

    }

    public static VibrateManager getInstance() {
        return Singleton.INSTANCE;
    }

    public synchronized boolean startVibrate(long durationMs) {
        LuckyDogLogger.i(TAG, "startVibrate() on call; durationMs = " + durationMs + "; mIsVibrate = " + mIsVibrate);
        if (mVibrator == null) {
            mVibrator = (Vibrator) LuckyDogSDKConfigManager.getInstance().getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        }

        //先取消正在进行的振动
        mVibrator.cancel();
        mVibrator.vibrate(durationMs);
        mIsVibrate = true;

        // Always true here, because there is no false path; an error in the Vibrator calls
        // propagates to the caller.
        return mIsVibrate;

    }

    public synchronized void stopVibrate() {
        LuckyDogLogger.i(TAG, "stopVibrate() on call; mIsVibrate = " + mIsVibrate);
        if (mVibrator != null) {
            mVibrator.cancel();
        }
        mIsVibrate = false;
    }

    private static class Singleton {
        private static final VibrateManager INSTANCE = new VibrateManager();
    }
}

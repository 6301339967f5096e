/*
 * Keeps an estimate of server time as an offset from SystemClock.elapsedRealtime, so the result
 * does not follow changes to the device clock. calculateTime takes a server timestamp and the
 * elapsedRealtime at which its request started, and derives the offset from them. It persists the
 * offset and server time through LuckyDogLocalStorage, then triggers TimeJumpEvent and the
 * registered listener. getCurrentTimeStamp adds the offset to elapsedRealtime and returns 0 when
 * no usable offset exists.
 */
package com.bytedance.ug.sdk.luckydog.base.time;

import android.os.SystemClock;

import com.bytedance.ug.sdk.luckydog.api.callback.IServiceTimeListener;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogLocalStorage;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;

public class TimeManager {
    private static final String TAG = "TimeManager";
    private static TimeManager sInstance;
    private volatile long mCurrentServerTime;
    private volatile long mTimeInterval;
    private volatile IServiceTimeListener mServiceTimeListener;

    /**
     * Used twice, in milliseconds: as the upper limit for a request's round trip, and as the
     * minimum change before a stored offset is replaced.
     */
    private final static long VALID_REQUEST_INTERVAL = 10 * 1000;

    private TimeManager() {
        // The persisted offset is loaded so that timestamps work before the first sync in this
        // process.
        mTimeInterval = LuckyDogLocalStorage.getTimeInterval();
    }

    public static TimeManager inst() {
        if (sInstance == null) {
            synchronized (TimeManager.class) {
                if (sInstance == null) {
                    sInstance = new TimeManager();
                }
            }
        }
        return sInstance;
    }

    public long getCurrentTimeStamp() {
        long currentTimeStamp = current();
        LuckyDogLogger.d(TAG, "getCurrentTimeStamp() = " + currentTimeStamp);
        return currentTimeStamp;
    }

    public long getTimeInterval() {
        return mTimeInterval;
    }

    public void calculateTime(long serverTime, long startRequestTime) {
        // Server times must be positive and never older than the last accepted one.
        // startRequestTime must come from elapsedRealtime, since the duration below subtracts it
        // from that clock.
        if (serverTime > 0 && (mCurrentServerTime <= 0 || serverTime >= mCurrentServerTime)) {
            long currentSystemTime = SystemClock.elapsedRealtime();
            if (serverTime >= currentSystemTime) {
                long endRequestTime = currentSystemTime;
                long duration = endRequestTime - startRequestTime;
                if (duration > VALID_REQUEST_INTERVAL || duration <= 0) {
                    //数据异常
                    LuckyDogLogger.w(TAG, "duration not valid: " + duration);
                    return;
                }

                //以请求往返耗时的一半估算网络传输耗时，还原服务器时间与本地时间之间的差值
                long currentServerTime = serverTime + duration / 2;
                // Example: a 400 ms round trip and an elapsedRealtime of 50,000 give an offset of
                // serverTime + 200 - 50,000.
                long timeInterval = currentServerTime - currentSystemTime;
                if (mTimeInterval == 0) {
                    LuckyDogLogger.i(TAG, "mTimeInterval is : " + timeInterval);
                    mTimeInterval = timeInterval;
                    LuckyDogLocalStorage.setLastServerTime(serverTime);
                    LuckyDogLocalStorage.setTimeInterval(timeInterval);
                } else {
                    if (Math.abs(timeInterval - mTimeInterval) > VALID_REQUEST_INTERVAL) {//相差超过阈值才重置
                        LuckyDogLogger.i(TAG, "new timeInterval: " + mTimeInterval + " -> " + timeInterval);
                        mTimeInterval = timeInterval;
                        LuckyDogLocalStorage.setLastServerTime(serverTime);
                        LuckyDogLocalStorage.setTimeInterval(timeInterval);
                    } else {
                        LuckyDogLogger.w(TAG, "timeInterval too close: " + mTimeInterval + " -> " + timeInterval);
                    }
                }
                LuckyDogLogger.i(TAG, "new server time: " + mCurrentServerTime + " -> " + serverTime);
                // The accepted server time advances even when the offset is kept, so the ordering
                // check above always compares against the newest reply.
                mCurrentServerTime = serverTime;
                TimeJumpEvent.onCalculateTime();
                if (mServiceTimeListener != null) {
                    mServiceTimeListener.onchange(getCurrentTimeStamp());
                }
            } else {
                //数据异常
                LuckyDogLogger.e(TAG, "serverTime < currentTimeStamp: " + serverTime + " " + currentSystemTime);
            }

        } else {
            //数据异常
            LuckyDogLogger.w(TAG, "serverTime < mCurrentServerTime: " + serverTime + " " + mCurrentServerTime);
        }
    }

    private long current() {
        long timeInterval = mTimeInterval;
        // If elapsedRealtime has restarted from a smaller value, as after a device reboot, the sum
        // falls below the stored server time and 0 is returned until a new sync. Callers must
        // treat 0 as unknown.
        if (timeInterval > 0) {
            long lastServerTime = LuckyDogLocalStorage.getLastServerTime();
            long elapsedRealtime = SystemClock.elapsedRealtime();
            long current = timeInterval + elapsedRealtime;
            if (current >= lastServerTime) {
                //当前date比上次同步时间大
                LuckyDogLogger.w(TAG, "current time correct, current = " + current);
                return current;
            } else {
                LuckyDogLogger.w(TAG, "current time < lastServerTime, current = " + current);
                return 0;
            }
        }
        LuckyDogLogger.w(TAG, "current time is 0");
        return 0;
    }

    public void registerTimeChangeListener(IServiceTimeListener listener) {
        // Only one listener is kept: a new registration replaces the previous one, and null clears
        // it.
        mServiceTimeListener = listener;
    }

}

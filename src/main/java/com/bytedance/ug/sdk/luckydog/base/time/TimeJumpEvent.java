/*
 * Detects forward jumps in the server-time offset kept by TimeManager and posts a TimeJumpEvent
 * through CallbackCenter. Each onCalculateTime call compares the current offset and timestamp with
 * the values saved by the previous call in two static fields.
 */
package com.bytedance.ug.sdk.luckydog.base.time;

import com.bytedance.ug.sdk.luckydog.base.callback.CallbackCenter;

import java.util.concurrent.TimeUnit;

public class TimeJumpEvent {
    public static final long defaultJumpBound = TimeUnit.MINUTES.toMillis(1);
    private static long lastCalculateTime;
    private static long lastTimeInterval;
    public final long oldTime;
    public final long newTime;
    public final long intervalDiff;

    public TimeJumpEvent(long oldTime, long newTime, long intervalDiff) {
        this.oldTime = oldTime;
        this.newTime = newTime;
        this.intervalDiff = intervalDiff;
    }

    private static void onTimeJump(long oldTime, long newTime, long intervalDiff) {
        TimeJumpEvent timeJumpEvent = new TimeJumpEvent(oldTime, newTime, intervalDiff);
        CallbackCenter.postEvent(timeJumpEvent);
    }

    private static void timeJumpCheck() {
        TimeManager inst = TimeManager.inst();
        final long oldTime = lastCalculateTime;
        lastCalculateTime = inst.getCurrentTimeStamp();

        final long oldInterval = lastTimeInterval;
        lastTimeInterval = inst.getTimeInterval();
        final long intervalDiff = lastTimeInterval - oldInterval;

        // The first call has no earlier offset, so it only records values. Example: offsets of
        // 5,000 then 70,000 ms give a diff of 65,000, above the 60,000 ms bound, so an event is
        // posted. A falling offset never fires.
        if (oldInterval > 0 && intervalDiff > defaultJumpBound) {
            onTimeJump(oldTime, lastCalculateTime, intervalDiff);
        }
    }

    /**
     * Synchronized because the check reads and then overwrites the shared static fields.
     */
    public static synchronized void onCalculateTime() {
        try {
            timeJumpCheck();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

}

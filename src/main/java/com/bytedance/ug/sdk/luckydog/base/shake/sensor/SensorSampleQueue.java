/*
 * Keeps a sliding window of recent accelerometer samples as a linked list from oldest to newest,
 * with running counts of all samples and of accelerating ones. Each add first purges samples older
 * than the max window and then appends a pooled sample. isShaking reads the two counts and the
 * time span between the two ends.
 */
package com.bytedance.ug.sdk.luckydog.base.shake.sensor;

import android.hardware.SensorEvent;

import java.util.ArrayList;
import java.util.List;

/** 缓存最近一段时间的加速度记录，通过计算最近时间段内的活跃度来确定是否发生了摇晃动作。 */
public class SensorSampleQueue {

    private static final String TAG = "SensorSampleQueue";

    /**
     * purge stops once fewer than this many samples remain, so a queue that had at least 3 samples
     * keeps at least 3, however old they are.
     */
    private static final int MIN_QUEUE_SIZE = 4;

    /**
     * Window sizes are in nanoseconds: 1 s and 250 ms for normal mode, 500 ms and 250 ms for
     * sensitive mode.
     */
    public static final long DEFAULT_MAX_NORMAL_WINDOW_SIZE = 1000000000L;
    public static final long DEFAULT_MIN_NORMAL_WINDOW_SIZE = 250000000L;
    public static final long DEFAULT_MAX_SENSITIVE_WINDOW_SIZE = 500000000L;
    public static final long DEFAULT_MIN_SENSITIVE_WINDOW_SIZE = 250000000L;

    private final SensorSamplePool mPool = new SensorSamplePool();

    private SensorSample mNewest;
    private SensorSample mOldest;
    private int mSampleCount;
    private int mAcceleratingCount;
    private long mMaxWindowSize = DEFAULT_MAX_NORMAL_WINDOW_SIZE;
    private long mMinWindowSize = DEFAULT_MIN_NORMAL_WINDOW_SIZE;

    public void setWindowSize(long minWindowSize, long maxWindowSize) {
        mMinWindowSize = minWindowSize;
        mMaxWindowSize = maxWindowSize;
    }

    public void add(SensorEvent event, long nowNs, boolean accelerating) {
        // Purging before the append keeps the new sample, so a quiet gap longer than the max
        // window leaves the new sample with only a few stale ones.
        purge(nowNs - mMaxWindowSize);

        SensorSample sample = mPool.acquire();
        sample.setTimestampNs(nowNs);
        sample.setAccelerating(accelerating);
        // The axis values are written only when the event carries at least three values; otherwise
        // the sample's axis fields are not set here.
        if (event != null && event.values.length >= 3) {
            sample.setAccX(event.values[0]);
            sample.setAccY(event.values[1]);
            sample.setAccZ(event.values[2]);
        }
        // A pooled sample may still link into the free list, so its link is cleared before it
        // becomes the tail.
        sample.setNextSample(null);
        if (mNewest != null) {
            mNewest.setNextSample(sample);
        }
        mNewest = sample;
        if (mOldest == null) {
            mOldest = sample;
        }
        mSampleCount++;
        if (accelerating) {
            mAcceleratingCount++;
        }
    }

    /**
     * Hands every sample back to the pool from oldest to newest and resets both counters to zero.
     */
    public void clear() {
        while (mOldest != null) {
            SensorSample sample = mOldest;
            mOldest = sample.getNextSample();

            mPool.release(sample);
        }
        mNewest = null;
        mSampleCount = 0;
        mAcceleratingCount = 0;
    }

    public void purge(long cutoffNs) {
        while (mSampleCount >= MIN_QUEUE_SIZE
                && mOldest != null
                && mOldest.getTimestampNs() < cutoffNs) {
            SensorSample sample = mOldest;
            if (sample.isAccelerating()) {
                mAcceleratingCount--;
            }
            mSampleCount--;

            mOldest = sample.getNextSample();
            if (mOldest == null) {
                mNewest = null;
            }
            mPool.release(sample);
        }
    }

    /**
     * Returns the live sample objects from oldest to newest. A later purge or clear hands them
     * back to the pool, which may reuse them.
     */
    public List<SensorSample> asList() {
        List<SensorSample> list = new ArrayList<>();
        SensorSample sample = mOldest;
        while (sample != null) {
            list.add(sample);
            sample = sample.getNextSample();
        }

        return list;
    }

    public boolean isShaking() {
        // Ignore all sensor samples if shorter than the min window size.
        if (mNewest != null && mOldest != null) {
            // Example: with 10 samples the threshold is 5 + 2 = 7 accelerating samples, and the
            // span between the oldest and newest timestamps must also reach the min window.
            return mNewest.getTimestampNs() - mOldest.getTimestampNs() >= mMinWindowSize
                    // At least 3/4 of the samples are accelerating.
                    && mAcceleratingCount >= (mSampleCount >> 1) + (mSampleCount >> 2);
        }

        return false;
    }

    public long getMinWindowSize() {
        return mMinWindowSize;
    }

    public long getMaxWindowSize() {
        return mMaxWindowSize;
    }
}

/*
 * Holds one accelerometer reading: a timestamp in nanoseconds, whether that reading counted as
 * accelerating, and the three axis values. It also holds a link to another sample, so instances
 * can be chained into a singly linked list that runs from oldest to newest in the queue, or into
 * the pool's free list.
 */
package com.bytedance.ug.sdk.luckydog.base.shake.sensor;

/** 加速度传感器每次采样的详细数据。 */
public class SensorSample {

    private static final String TAG = "SensorSample";

    private long mTimestampNs;
    private boolean mAccelerating;
    private float mAccX;
    private float mAccY;
    private float mAccZ;

    /**
     * The one link used for both the queue chain and the pool free list, so a sample sits in only
     * one chain at a time.
     */
    private SensorSample mNextSample;

    public SensorSample() {
    }

    /**
     * The last argument becomes the next link; pass null for a sample that ends a chain.
     */
    public SensorSample(long timestampNs, boolean accelerating, float accX, float accY, float accZ, SensorSample sample) {
        mTimestampNs = timestampNs;
        mAccelerating = accelerating;
        mAccX = accX;
        mAccY = accY;
        mAccZ = accZ;
        mNextSample = sample;
    }

    public long getTimestampNs() {
        return mTimestampNs;
    }

    public void setTimestampNs(long timestampNs) {
        mTimestampNs = timestampNs;
    }

    public boolean isAccelerating() {
        return mAccelerating;
    }

    public void setAccelerating(boolean accelerating) {
        mAccelerating = accelerating;
    }

    public float getAccX() {
        return mAccX;
    }

    public void setAccX(float accX) {
        mAccX = accX;
    }

    public float getAccY() {
        return mAccY;
    }

    public void setAccY(float accY) {
        mAccY = accY;
    }

    public float getAccZ() {
        return mAccZ;
    }

    public void setAccZ(float accZ) {
        mAccZ = accZ;
    }

    public SensorSample getNextSample() {
        return mNextSample;
    }

    public void setNextSample(SensorSample nextSample) {
        mNextSample = nextSample;
    }
}

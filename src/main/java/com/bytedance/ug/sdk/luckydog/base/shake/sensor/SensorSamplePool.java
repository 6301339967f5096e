/*
 * Keeps released SensorSample objects on a stack threaded through their next links: acquire pops
 * the head, or creates a new sample when the stack is empty, and release pushes a sample onto the
 * head.
 */
package com.bytedance.ug.sdk.luckydog.base.shake.sensor;

/** 单链表缓存池。 */
public class SensorSamplePool {

    private static final String TAG = "SensorSamplePool";

    private SensorSample mHead;

    public SensorSample acquire() {
        SensorSample item;
        if (mHead == null) {
            item = new SensorSample();
        } else {
            item = mHead;
            mHead = mHead.getNextSample();
        }

        return item;
    }

    public void release(SensorSample item) {
        item.setNextSample(mHead);
        mHead = item;
    }
}

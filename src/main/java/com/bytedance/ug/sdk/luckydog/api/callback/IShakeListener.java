package com.bytedance.ug.sdk.luckydog.api.callback;

/**
 * Notified on each detected shake.
 */
public interface IShakeListener {
    void hearShake();
}

package com.bytedance.ug.sdk.luckydog.api.callback;

/**
 * Notified when the server time changes.
 */
public interface IServiceTimeListener {
    void onchange(long serverTimeMs);
}

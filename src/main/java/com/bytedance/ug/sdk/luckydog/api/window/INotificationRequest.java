package com.bytedance.ug.sdk.luckydog.api.window;

import android.os.Bundle;

import com.bytedance.ug.sdk.luckydog.api.callback.INotificationCallback;

/**
 * An in-app notification the SDK hands to the host's queue.
 */
public interface INotificationRequest {
    Bundle getData();

    /**
     * Results come back through callback; show itself returns nothing.
     */
    void show(INotificationCallback callback);
}

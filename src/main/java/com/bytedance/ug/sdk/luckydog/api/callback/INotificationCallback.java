package com.bytedance.ug.sdk.luckydog.api.callback;

/**
 * Result of an in-app notification request.
 */
public interface INotificationCallback {
    /**
     * HostDepends.Dialog hands in a callback whose three methods do nothing.
     */
    void onShow();

    void onDismiss();

    /**
     * The notification was dropped without being shown.
     */
    void onNotificationNotShow();
}

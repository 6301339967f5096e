package com.bytedance.ug.sdk.luckydog.window.notification;

import android.app.Activity;

/**
 * Hooks around showing and clicking an in-app notification.
 */
public interface InAppNotificationEventListener {

    /**
     * @return true to stop the notification from showing
     */
    boolean beforeShow(InAppNotificationModel model);

    /**
     * Runs only for a notification that was shown, never after beforeShow returned true.
     */
    void afterShow(Activity activity, InAppNotificationModel model);

    void onNotificationClick(Activity activity, InAppNotificationModel model);
}

/*
 * Contract for an in-app banner that shows, reports visibility and dismisses.
 */
package com.bytedance.ug.sdk.luckydog.window.notification;

public interface IInAppNotification  {
    String TAG = "InAppNotification";

    void show();

    boolean isShowing();

    void dismissWithAnimation();

    void dismiss();
}

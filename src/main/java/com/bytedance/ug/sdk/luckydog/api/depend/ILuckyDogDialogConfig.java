package com.bytedance.ug.sdk.luckydog.api.depend;

import com.bytedance.ug.sdk.luckydog.api.window.IDialogRequest;
import com.bytedance.ug.sdk.luckydog.api.window.INotificationRequest;

/**
 * Host dialog and notification queue.
 */
public interface ILuckyDogDialogConfig {
    /**
     * The host calls request.show when the dialog's turn comes in its queue.
     */
    boolean showDialog(IDialogRequest request);

    /**
     * Returns false when the host did not take the notification, so the SDK queues it again.
     */
    boolean showNotification(INotificationRequest request);

    boolean isDialogQueueEmpty();
}

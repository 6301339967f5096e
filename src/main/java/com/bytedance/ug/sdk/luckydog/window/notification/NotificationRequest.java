/*
 * Carries one notification's parameters in a Bundle under the KEY_ constants, plus the listener,
 * the time it was enqueued and the latest reason it was held back. NotificationQueueManager builds
 * it from the model, orders its queue by the enqueue time, reads the scene, expiry and position
 * URLs from the Bundle, and receives the request back through show once the host accepts it.
 */
package com.bytedance.ug.sdk.luckydog.window.notification;

import android.os.Bundle;
import android.os.SystemClock;

import com.bytedance.ug.sdk.luckydog.api.callback.INotificationCallback;
import com.bytedance.ug.sdk.luckydog.api.window.INotificationRequest;

import java.io.Serializable;
import java.util.ArrayList;

public class NotificationRequest implements INotificationRequest {

    public static final String KEY_ALLOW_LIST = "allow_list";
    public static final String KEY_BLOCK_LIST = "block_list";
    public static final String KEY_EXPIRE_TIME_MS = "key_expire_time_ms";
    public static final String KEY_FORBID_LANDSCAPE = "forbid_landscape";
    public static final String KEY_INAPP_NOTIFICATION_MODEL = "inapp_notification";
    public static final String KEY_POSITION = "position";
    public static final String KEY_POSITION_URL = "key_position_url";
    public static final String KEY_SCENE = "key_scene";

    /**
     * Scene values compared by NotificationQueueManager. SCENE_ALL is also the default when no
     * scene is stored.
     */
    public static final int SCENE_ALL = 0;
    public static final int SCENE_ALL_BUT_KILL_IN_MAIN = -1;
    public static final int SCENE_ALL_BUT_KILL_NOT_IN_MAIN = 1;
    public static final int SCENE_ALLOW_LIST = 3;
    public static final int SCENE_BLOCK_LIST = 4;
    public static final int SCENE_FEED_ONLY = 5;
    public static final int SCENE_MAIN = 2;
    public static final int SCENE_NOT_MAIN = -2;

    private final Bundle mData;
    private final long mEnqueueTime;
    /**
     * Passed on to the dialog when the notification is finally shown.
     */
    public InAppNotificationEventListener mListener;
    /**
     * Overwritten on each failed attempt and cleared after it is reported when the app goes to the
     * background.
     */
    private String blockingReason;

    public NotificationRequest(Bundle data, InAppNotificationEventListener listener) {
        mData = data;
        mListener = listener;
        // Uses the monotonic clock, so queue order does not change when the wall clock is
        // adjusted.
        mEnqueueTime = SystemClock.elapsedRealtime();
    }

    public long getEnqueueTime() {
        return mEnqueueTime;
    }

    public int getScene() {
        return mData.getInt(KEY_SCENE, SCENE_ALL);
    }

    public ArrayList<String> getPositionUrl() {
        return mData.getStringArrayList(KEY_POSITION_URL);
    }

    /**
     * Returns -1 when no expiry was stored, which the manager treats as never expiring.
     */
    public long getExpiredTime() {
        return mData.getLong(KEY_EXPIRE_TIME_MS, -1);
    }

    /**
     * Returns null when the stored value is missing or has another type, and callers check for
     * that.
     */
    public InAppNotificationModel getInAppNotification() {
        Serializable notification = mData.getSerializable(KEY_INAPP_NOTIFICATION_MODEL);
        if (notification instanceof InAppNotificationModel) {
            return (InAppNotificationModel) notification;
        }
        return null;
    }

    public boolean isForbidLandscape() {
        return mData.getBoolean(KEY_FORBID_LANDSCAPE, false);
    }

    public int getPosition() {
        return mData.getInt(KEY_POSITION, 0);
    }

    public ArrayList<String> getBlockList() {
        return mData.getStringArrayList(KEY_BLOCK_LIST);
    }

    public ArrayList<String> getAllowList() {
        return mData.getStringArrayList(KEY_ALLOW_LIST);
    }

    /**
     * Used by the host after it accepts the request, and leads to the delayed final checks in
     * NotificationQueueManager.
     */
    public void show(INotificationCallback callback){
        NotificationQueueManager.showNotification(this, callback);
    }

    @Override
    public Bundle getData() {
        return mData;
    }

    public String getBlockingReason() {
        return blockingReason;
    }

    public void setBlockingReason(String blockingReason) {
        this.blockingReason = blockingReason;
    }

    @Override
    public String toString() {
        return "NotificationRequest{" +
                ", mData=" + mData +
                ", mEnqueueTime=" + mEnqueueTime +
                '}';
    }
}

/*
 * Describes one dialog the queue should show: the BaseDialogActivity subclass to launch and a
 * Bundle of extra info, with the enqueue time stamped at creation. The constructor fixes a
 * DialogProperty (priority and type) once; the getters read single Bundle entries with fixed
 * defaults. show hands the request to DialogActivityManager, and blockingReason is the only field
 * that changes after construction.
 */
package com.bytedance.ug.sdk.luckydog.window.dialog;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.bytedance.ug.sdk.luckydog.api.callback.IDialogCallback;
import com.bytedance.ug.sdk.luckydog.api.window.DialogProperty;
import com.bytedance.ug.sdk.luckydog.api.window.IDialogRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 弹窗请求。
 */
public class DialogRequest implements IDialogRequest {

    /**
     * Keys into the extra-info Bundle; each getter below reads one of them with its own default
     * value.
     */
    public static final String KEY_IS_H5_REQUEST = "key_is_h5_request";
    public static final String KEY_H5_DIALOG_KEY = "key_h5_dialog_key";
    public static final String KEY_LYNX_SCHEMA = "key_lynx_schema";
    public static final String KEY_SCENE = "key_scene";
    public static final String KEY_POSITION_URL = "key_position_url";
    public static final String KEY_EXPIRE_TIME_MS = "key_expire_time_ms";
    public static final String KEY_POPUP_ID = "popup_id";
    public static final String KEY_POPUP_TITLE = "title";
    public static final String KEY_POPUP_TYPE = "popup_type";
    public static final String KEY_POSITION = "position";
    public static final String KEY_BLOCK_LIST = "block_list";
    public static final String KEY_ALLOW_LIST = "allow_list";
    public static final String KEY_PRIORITY = "key_priority";
    public static final String KEY_FORBID_LANDSCAPE = "forbid_landscape";
    /**
     * Scene codes; getScene falls back to SCENE_ALL (0) when the Bundle has no scene.
     */
    public static final int SCENE_ALL_BUT_KILL_NOT_IN_MAIN = 1;
    public static final int SCENE_ALL_BUT_KILL_IN_MAIN = -1;
    public static final int SCENE_MAIN = 2;
    public static final int SCENE_NOT_MAIN = -2;
    public static final int SCENE_ALL = 0;
    public static final int SCENE_ALLOW_LIST = 3;
    public static final int SCENE_BLOCK_LIST = 4;
    public static final int SCENE_FEED_ONLY = 5;

    private final Class<? extends BaseDialogActivity> mActivityClass;
    private final Bundle mData;
    /**
     * elapsedRealtime keeps counting during sleep and does not move with wall-clock changes, so
     * enqueue times can be compared reliably.
     */
    private final long mEnqueueTime;
    private final DialogProperty mProperty;
    /**
     * Keyed by canonical class name and shared by all requests; an entry here takes precedence
     * over any priority given in the Bundle.
     */
    private static final Map<String, DialogProperty> sPriorityMap;
    static {
        sPriorityMap = new HashMap<>();
    }

    private String blockingReason;

    public DialogRequest(Class<? extends BaseDialogActivity> activityClass, Bundle extraInfo) {
        mActivityClass = activityClass;
        mData = extraInfo;
        mEnqueueTime = SystemClock.elapsedRealtime();
        // The constructor reads the Bundle right away, so extraInfo must not be null.
        String dataPriority = mData.getString(KEY_PRIORITY, "");
        // Resolves the property in order: a map entry for the class, then Default/UNKNOWN for an
        // empty priority, then a case-insensitive match of the string against the Priority enum
        // names. A string that matches no name also ends up as Default/UNKNOWN.
        if (sPriorityMap.containsKey(mActivityClass.getCanonicalName())) {
            mProperty = sPriorityMap.get(mActivityClass.getCanonicalName());
        } else if (TextUtils.isEmpty(dataPriority)) {
            mProperty = new DialogProperty(DialogProperty.Priority.Default, DialogProperty.Type.UNKNOWN);
        } else {
            DialogProperty temp = null;
            for (DialogProperty.Priority p : DialogProperty.Priority.values()) {
                if (p.name().equalsIgnoreCase(dataPriority)) {
                    // Only this branch asks getPropertyType, so the flexible-dialog type is set
                    // only when a valid priority string is given.
                    temp = new DialogProperty(p, getPropertyType(mActivityClass.getCanonicalName()));
                    break;
                }
            }
            mProperty = temp == null ? new DialogProperty(DialogProperty.Priority.Default, DialogProperty.Type.UNKNOWN)
                    : temp;
        }
    }

    private DialogProperty.Type getPropertyType(String canonicalName) {
        // Only this exact canonical class name maps to DIALOG_FLEXIBLE; every other class is
        // UNKNOWN.
        if ("com.bytedance.ug.sdk.luckydog.window.dialog.LuckyDogFlexibleDialog".equals(canonicalName)) {
            return DialogProperty.Type.DIALOG_FLEXIBLE;
        } else {
            return DialogProperty.Type.UNKNOWN;
        }
    }

    public long getEnqueueTime() {
        return mEnqueueTime;
    }

    public boolean isIsH5Request() {
        return mData.getBoolean(KEY_IS_H5_REQUEST, false);
    }

    public boolean isFirstLynxDialog() {
        // A popup type of 2 marks the first Lynx dialog and 3 a forced Lynx dialog (see the next
        // method); when the key is missing the type is 0, which matches neither.
        int lynxType = mData.getInt(KEY_POPUP_TYPE, 0);
        return lynxType == 2;
    }

    public boolean isForceLynxDialog() {
        int lynxType = mData.getInt(KEY_POPUP_TYPE, 0);
        return lynxType == 3;
    }

    public String getLynxSchema() {
        return mData.getString(KEY_LYNX_SCHEMA, "");
    }

    public String getH5DialogKey() {
        return mData.getString(KEY_H5_DIALOG_KEY, "");
    }

    public int getScene() {
        return mData.getInt(KEY_SCENE, SCENE_ALL);
    }

    public ArrayList<String> getPositionUrl() {
        // Bundle returns null when the key is absent, so callers must handle null; the same holds
        // for the block and allow lists.
        return mData.getStringArrayList(KEY_POSITION_URL);
    }

    /**
     * 弹窗过期时间。
     */
    public long getExpiredTime() {
        // Returns -1 when no expiry was given.
        return mData.getLong(KEY_EXPIRE_TIME_MS, -1);
    }

    /**
     * 强制竖屏弹窗，即便常驻是横屏，也使用竖屏。
     */
    public boolean isForbidLandscape() {
        return mData.getBoolean(KEY_FORBID_LANDSCAPE, false);
    }

    public long getPopupId() {
        return mData.getLong(KEY_POPUP_ID, 0);
    }

    public String getPopupTitle() {
        if (mData == null) {
            return "";
        }
        return mData.getString(KEY_POPUP_TITLE, "");
    }

    public String getPopupKey() {
        if (mData == null) {
            return "";
        }
        // Reads a literal "popup_key" entry, which has no constant among the keys above.
        return mData.getString("popup_key", "");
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

    public String getBlockingReason() {
        return blockingReason;
    }

    public void setBlockingReason(String blockingReason) {
        // Set from outside to record why the request could not be shown yet.
        this.blockingReason = blockingReason;
    }

    public DialogProperty getProperty() {
        return mProperty;
    }

    @Override
    public void show(IDialogCallback callback) {
        DialogActivityManager.showDialog(this, callback);
    }

    public Bundle getData() {
        return mData;
    }

    public Class<? extends BaseDialogActivity> getActivityClass() {
        return mActivityClass;
    }

    @Override
    public String toString() {
        return "DialogRequest{" +
                "mActivityClass=" + mActivityClass +
                ", mData=" + mData +
                ", mEnqueueTime=" + mEnqueueTime +
                ", mProperty=" + mProperty +
                '}';
    }
}

/*
 * Gate checks that decide whether a polled dialog or in-app notification may appear on the current
 * screen. Two checks test the given activity's class name against a server-stored block list for
 * the configured app id, one list for dialogs and one for notifications. The other two read the
 * request's position mode and the top activity from the lifecycle SDK. Allow-list mode needs the
 * class listed and block-list mode needs it absent. Feed-only mode needs the feed tab selected,
 * and any other mode passes. When a mode rejects a request, a reason string is written back onto
 * the request for the caller to read.
 */
package com.bytedance.ug.sdk.luckydog.window.utils;

import android.app.Activity;

import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogServerStorage;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;
import com.bytedance.ug.sdk.luckydog.window.dialog.DialogRequest;
import com.bytedance.ug.sdk.luckydog.window.notification.NotificationRequest;
import com.bytedance.ug.sdk.tools.lifecycle.LifecycleSDK;

import java.util.ArrayList;
import java.util.List;

public class WindowPollUtils {
    private static final String TAG = "WindowPollUtils";

    /**
     * Only static methods are used; the private constructor prevents instances.
     */
    private WindowPollUtils() {
        // no instance
    }

    /**
     * A null activity counts as blocked, while a missing or empty server list blocks nothing;
     * otherwise the fully qualified class name must match a list entry exactly, e.g.
     * [com.a.MainActivity] blocks only that class.
     */
    public static boolean dialogBlockByServer(Activity activity) {
        if (activity == null) {
            return true;
        }
        List<String> blockList = LuckyDogServerStorage.getPopUpBlockList(LuckyDogSDKConfigManager.getInstance().getAppId());
        if (blockList == null || blockList.size() == 0) {
            LuckyDogLogger.i(TAG, "dialogBlockByServer: blockList is null or size is 0");
            return false;
        }
        LuckyDogLogger.i(TAG, "dialogBlockByServer, blockList's size = " + blockList.size() + ", blockList = " + blockList);
        return blockList.contains(activity.getComponentName().getClassName());
    }

    /**
     * Same rule as dialogBlockByServer, read from the notification block list instead.
     */
    public static boolean notificationBlockByServer(Activity activity) {
        if (activity == null) {
            return true;
        }
        List<String> blockList = LuckyDogServerStorage.getNotificationBlockList(LuckyDogSDKConfigManager.getInstance().getAppId());
        if (blockList == null || blockList.size() == 0) {
            LuckyDogLogger.i(TAG, "notificationBlockByServer, blockList is null or size is 0");
            return false;
        }
        LuckyDogLogger.i(TAG, "notificationBlockByServer, blockList's size = " + blockList.size() + ", blockList = " + blockList);
        return blockList.contains(activity.getComponentName().getClassName());
    }

    public static boolean fitDialogCondition(DialogRequest dialogRequest) {
        // A null request or no top activity fails without setting a blocking reason.
        if (dialogRequest == null) {
            LuckyDogLogger.i(TAG, "eligiblePollDialog: dialogRequest is null");
            return false;
        }

        int position = dialogRequest.getPosition();
        Activity activity = LifecycleSDK.getTopActivity();
        if (activity == null) {
            LuckyDogLogger.i(TAG, "eligiblePollDialog: top activity is null, id = " + dialogRequest.getPopupId());
            return false;
        }

        LuckyDogLogger.i(TAG, "eligiblePollDialog: position: " + position + ", data = " + dialogRequest.getData() +  ", activity = " + activity);
        // Allow-list mode: an empty list blocks every screen, with reason allowed_list_null;
        // otherwise a missing class gives not_allowed.
        if (position == DialogRequest.SCENE_ALLOW_LIST) {
            ArrayList<String> allowlist = dialogRequest.getAllowList();
            if (allowlist == null || allowlist.size() == 0) {
                LuckyDogLogger.i(TAG, "eligiblePollDialog: allowList is null or size == 0");
                dialogRequest.setBlockingReason("allowed_list_null");
                return false;
            }
            boolean result = allowlist.contains(activity.getComponentName().getClassName());
            LuckyDogLogger.i(TAG, "eligiblePollDialog: allowList'size = " + allowlist.size() + ", allowList = " + allowlist + ", result = " + result);
            if (!result) {
                dialogRequest.setBlockingReason("not_allowed");
            }
            return result;
        } else if (position == DialogRequest.SCENE_BLOCK_LIST) {
            // Block-list mode: an empty list allows every screen and sets no reason; a listed
            // class gives in_block.
            ArrayList<String> blockList = dialogRequest.getBlockList();
            if (blockList == null || blockList.size() == 0) {
                LuckyDogLogger.i(TAG, "eligiblePollDialog: blockList is null or size == 0");
                return true;
            }
            boolean result = !blockList.contains(activity.getComponentName().getClassName());
            LuckyDogLogger.i(TAG, "eligiblePollDialog: blockList'size = " + blockList.size() + ", blockList = " + blockList + ", result = " + result);
            if (!result) {
                dialogRequest.setBlockingReason("in_block");
            }
            return result;
        } else if (position == DialogRequest.SCENE_FEED_ONLY) {
            // Feed-only mode ignores the activity and depends only on whether the feed tab is
            // selected, with reason not_in_feed when it is not.
            boolean feedTabSelected = LuckyDogSDKConfigManager.getInstance().isFeedTabSelected();
            LuckyDogLogger.i(TAG, "eligiblePollDialog, feedTabSelected = " + feedTabSelected);
            if(!feedTabSelected) {
                dialogRequest.setBlockingReason("not_in_feed");
            }
            return LuckyDogSDKConfigManager.getInstance().isFeedTabSelected();
        } else {
            // An unrecognised position imposes no condition.
            return true;
        }

    }

    /**
     * Mirrors fitDialogCondition for notifications, using the notification request's position and
     * lists; the empty allow-list reason here is spelled allow_list_null.
     */
    public static boolean fitNotificationCondition(NotificationRequest notificationRequest) {
        if (notificationRequest == null) {
            LuckyDogLogger.i(TAG, "eligiblePollLetter: notificationRequest is null");
            return false;
        }

        int position = notificationRequest.getPosition();
        Activity activity = LifecycleSDK.getTopActivity();
        if (activity == null) {
            LuckyDogLogger.i(TAG, "eligiblePollLetter: top activity is null");
            return false;
        }

        LuckyDogLogger.i(TAG, "eligiblePollLetter: position: " + position + ", activity = " + activity + ", data = " + notificationRequest.getInAppNotification());

        if (position == NotificationRequest.SCENE_ALLOW_LIST) {
            ArrayList<String> allowlist = notificationRequest.getAllowList();
            // allowList为空不允许弹窗显示
            if (allowlist == null || allowlist.size() == 0) {
                LuckyDogLogger.i(TAG, "eligiblePollLetter: allowList is null or size == 0");
                notificationRequest.setBlockingReason("allow_list_null");
                return false;
            }
            // Matching uses the top activity's fully qualified class name, exactly as for dialogs.
            boolean result = allowlist.contains(activity.getComponentName().getClassName());
            LuckyDogLogger.i(TAG, "eligiblePollLetter: allowList'size = " + allowlist.size() + ", allowList = " + allowlist + ", result = " + result);
            if (!result) {
                notificationRequest.setBlockingReason("not_allowed");
            }
            return result;
        } else if (position == NotificationRequest.SCENE_BLOCK_LIST) {
            ArrayList<String> blockList = notificationRequest.getBlockList();
            // An empty block list lets the notification show anywhere and leaves no reason.
            if (blockList == null || blockList.size() == 0) {
                LuckyDogLogger.i(TAG, "eligiblePollLetter: blockList is null or size == 0");
                return true;
            }
            boolean result = !blockList.contains(activity.getComponentName().getClassName());
            LuckyDogLogger.i(TAG, "eligiblePollLetter: blockList'size = " + blockList.size() + ", blockList = " + blockList + ", result = " + result);
            if(!result) {
                notificationRequest.setBlockingReason("in_block");
            }
            return result;
        } else if (position == NotificationRequest.SCENE_FEED_ONLY) {
            // As for dialogs, feed-only mode passes only while the feed tab is selected.
            boolean feedTabSelected = LuckyDogSDKConfigManager.getInstance().isFeedTabSelected();
            LuckyDogLogger.i(TAG, "eligiblePollLetter, feedTabSelected = " + feedTabSelected);
            if(!feedTabSelected) {
                notificationRequest.setBlockingReason("not_in_feed");
            }
            return LuckyDogSDKConfigManager.getInstance().isFeedTabSelected();
        } else {
            return true;
        }

    }


}

/*
 * Coordinates the 15-second window in which an H5 page may show its own dialog. showH5Dialog
 * records the dialog key, sends "luckycatCanShowDialog" to the web view, disables the native
 * dialog queue under the "h5" key and starts a timer. A "renewal" with the same key restarts the
 * timer, while a "finish" or the timer firing re-enables the queue and asks DialogActivityManager
 * to show the next dialog. The single instance and its main-looper handler are shared by all
 * callers.
 */
package com.bytedance.ug.sdk.luckydog.window.dialog;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.ug.sdk.luckydog.base.container.LuckyDogWebViewEventUtil;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class H5DialogRequestManager implements WeakHandler.IHandler {

    private static final String TAG = "H5DialogRequestManager";
    public static final String DISABLE_KEY_H5 = "h5";
    public static final String EVENT_H5_CAN_SHOW_DIALOG = "luckycatCanShowDialog";
    public static final String CHECK = "check";
    private static final String SHOW = "show";
    private static final String RENEWAL = "renewal";
    private static final String FINISH = "finish";
    /**
     * volatile together with the double-checked lock in getInstance ensures only one instance is
     * published to all threads.
     */
    private static volatile H5DialogRequestManager sManager;
    /**
     * Used as the message code for the resume timer, not as a delay; the delay itself is DURATION.
     */
    private static final int MSG_DELAY = 1000;
    /**
     * 1000 * 15 = 15000 ms before the queue is re-enabled if the page sends no renewal.
     */
    private static final long DURATION = 1000 * 15;

    private String mDialogKey;
    private final Handler mHandler;

    public static H5DialogRequestManager getInstance() {
        if (sManager == null) {
            synchronized (H5DialogRequestManager.class) {
                if (sManager == null) {
                    sManager = new H5DialogRequestManager();
                }
            }
        }
        return sManager;
    }

    private H5DialogRequestManager() {
        // The handler is bound to the main looper, so handleMsg and the resume logic always run on
        // the main thread.
        mHandler = new WeakHandler(Looper.getMainLooper(), this);
    }

    /**
     * 处理 H5 弹窗动作：show 重新入队，renewal 延长禁用时间，finish 恢复弹窗队列。
     */
    public void handleH5DialogAction(String type, String priority, String key) {
        LuckyDogLogger.i(TAG, "type: " + type + ", priority: " + priority + ", key: " + key);
        // A null type would throw here; the bridge passes an empty string by default, which
        // reaches the default branch and does nothing.
        switch (type) {
            case SHOW:
                // Any earlier H5 request is removed before the new one is enqueued.
                DialogActivityManager.removeH5Dialog();
                DialogActivityManager.enqueueH5Dialog(priority, key);
                break;
            case RENEWAL:
                // Only the page holding the key last passed to showH5Dialog can extend the window;
                // a renewal with any other key is ignored.
                if (!TextUtils.isEmpty(mDialogKey) && mDialogKey.equals(key)) {
                    DialogActivityManager.disable(DISABLE_KEY_H5);
                    // Removing the pending message first means the 15-second countdown restarts
                    // rather than two timers running.
                    mHandler.removeMessages(MSG_DELAY);
                    mHandler.sendEmptyMessageDelayed(MSG_DELAY, DURATION);
                }
                break;
            case FINISH:
                DialogActivityManager.removeH5Dialog();
                onDialogResume();
                break;
            default:
                break;
        }
    }

    public void showH5Dialog(String dialogKey) {
        LuckyDogLogger.i(TAG, "showH5Dialog, key= " + dialogKey);
        mDialogKey = dialogKey;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key", dialogKey);
        } catch (JSONException e) {
            LuckyDogLogger.e(TAG, e.getLocalizedMessage(), e);
        }
        LuckyDogWebViewEventUtil.sendEventToWebView(EVENT_H5_CAN_SHOW_DIALOG, jsonObject);
        // The queue stays disabled until onDialogResume runs, either on "finish" or after
        // DURATION.
        DialogActivityManager.disable(DISABLE_KEY_H5);
        mHandler.removeMessages(MSG_DELAY);
        mHandler.sendEmptyMessageDelayed(MSG_DELAY, DURATION);
    }

    @Override
    public void handleMsg(Message msg) {
        if (msg != null && msg.what == MSG_DELAY) {
            onDialogResume();
        }
    }

    private void onDialogResume() {
        LuckyDogLogger.i(TAG, "onDialogResume");
        // Cancels the pending timer so a resume caused by "finish" is not repeated when the timer
        // would later have fired.
        mHandler.removeMessages(MSG_DELAY);
        DialogActivityManager.enable(DISABLE_KEY_H5);
        DialogActivityManager.onDialogDismiss();
        // The queue is enabled before tryShowDialog, so the next queued dialog can be shown.
        DialogActivityManager.tryShowDialog();
    }
}

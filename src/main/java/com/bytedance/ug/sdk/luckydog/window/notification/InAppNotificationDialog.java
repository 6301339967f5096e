/*
 * Static entry point that puts an in-app banner on an activity and ties it to that activity's
 * lifetime. show() checks the activity and model, lets the listener veto the banner through
 * beforeShow (reported to the queue as not shown), dismisses a banner that is still showing, then
 * builds and shows the new one, sends the show event and calls afterShow. Weak references hold the
 * current banner and its activity. A lifecycle callback registered when the class loads dismisses
 * that banner without animation when its activity is destroyed. show and dismiss synchronize on
 * the class.
 */
package com.bytedance.ug.sdk.luckydog.window.notification;

import android.app.Activity;
import android.os.Build;

import com.bytedance.ug.sdk.luckydog.api.callback.INotificationCallback;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;
import com.bytedance.ug.sdk.luckydog.window.manager.WindowEventHelper;
import com.bytedance.ug.sdk.tools.lifecycle.LifecycleSDK;
import com.bytedance.ug.sdk.tools.lifecycle.callback.EmptyLifecycleCallback;

import java.lang.ref.WeakReference;

/**
 * 应用内展示的弹窗
 */
public class InAppNotificationDialog {

    private static final String TAG = "InAppNotificationDialog";

    // activity 引用，用于和 dialog 的生命周期进行绑定
    private static WeakReference<Activity> sWeakReference;

    /**
     * Held weakly, so the reference alone does not keep the banner alive; getCurrentPopupWindow
     * returns null once the banner has been collected.
     */
    private static WeakReference<IInAppNotification> sPopupWindowRef;

    /**
     * 守护 activity，当 activity 关闭的时候 dialog 也关闭
     */
    static {
        // Registered once, when the class is first initialised.
        LifecycleSDK.registerAppLifecycleCallback(new EmptyLifecycleCallback() {

            @Override
            public void onActivityDestroyed(Activity activity) {
                super.onActivityDestroyed(activity);
                if (sWeakReference != null) {
                    final Activity aliveActivity = sWeakReference.get();
                    final IInAppNotification popupWindow = getCurrentPopupWindow();
                    // Only the destruction of the very activity that hosts the banner dismisses
                    // it; other activities are ignored.
                    if (aliveActivity != null && activity == aliveActivity) {
                        LuckyDogLogger.i(TAG, "onActivityDestroyed() 关闭弹窗");
                        // No animation is used, because the host activity is already being
                        // destroyed.
                        dismiss(popupWindow, false);
                        sPopupWindowRef = null;
                    }
                }
            }
        });
    }

    public synchronized static void show(Activity activity, InAppNotificationModel model,
                                         InAppNotificationEventListener listener, INotificationCallback callback) {
        if (activity == null) {
            LuckyDogLogger.i(TAG, "show, activity is null");
            return;
        }

        if (model == null) {
            LuckyDogLogger.i(TAG, "show, model == null");
            return;
        }

        if (activity.isFinishing()) {
            LuckyDogLogger.i(TAG, "show, activity.isFinishing = " + activity.isFinishing());
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            LuckyDogLogger.i(TAG, "show, activity.isDestroyed = " + activity.isDestroyed()
                    + ", build.version = " + Build.VERSION.SDK_INT);
            return;
        }

        // A true result from beforeShow vetoes this banner; the queue is told it was not shown,
        // with the caller's callback.
        if (listener != null && listener.beforeShow(model)) {
            NotificationQueueManager.onNotificationNotShow(callback);
            LuckyDogLogger.i(TAG, "show, beforeShow is true");
            return;
        }

        LuckyDogLogger.i(TAG, "show is called, model = " + model + ", activity = " + activity);

        IInAppNotification popupWindow = getCurrentPopupWindow();
        // Only a banner that still reports itself as showing is dismissed, with animation; both
        // references are set anew at the end of a successful show.
        if (popupWindow != null && popupWindow.isShowing()) {
            dismiss(popupWindow, true);
            sWeakReference = null;
        }

        // The queue learns about the callback and the new notification before construction; a
        // construction failure is then reported as not shown.
        NotificationQueueManager.setNotificationCallback(callback);
        LuckyDogLogger.i(TAG, "show(" + model.notificationId + ")");
        NotificationQueueManager.onNotificationShow();
        try {
            popupWindow = new InAppNotification(activity, model, listener);
        } catch (Throwable e) {
            LuckyDogLogger.e(TAG, e.getLocalizedMessage(), e);
            NotificationQueueManager.onNotificationNotShow(callback);
            return;
        }
        // show() can still return without displaying (for example, if the activity has just
        // finished), but the show event, afterShow and the references below still follow.
        popupWindow.show();

        WindowEventHelper.sendFakePushShowEvent(model.notificationId, model.title);

        if (listener != null) {
            listener.afterShow(activity, model);
        }

        sPopupWindowRef = new WeakReference<>(popupWindow);
        sWeakReference = new WeakReference<>(activity);
    }

    private static IInAppNotification getCurrentPopupWindow() {
        return sPopupWindowRef != null ? sPopupWindowRef.get() : null;
    }

    /**
     * Does nothing for a null banner or one that is not showing; any error raised while dismissing
     * is logged, not rethrown.
     */
    public synchronized static void dismiss(IInAppNotification dialog, boolean anim) {
        if (dialog == null) {
            return;
        }

        LuckyDogLogger.i(TAG, "dismiss() isShowing = " + dialog.isShowing());
        if (!dialog.isShowing()) {
            return;
        }
        try {
            if (anim) {
                dialog.dismissWithAnimation();
            } else {
                dialog.dismiss();
            }
        } catch (Throwable e) {
            LuckyDogLogger.e(TAG, e.getMessage());
        }
    }
}

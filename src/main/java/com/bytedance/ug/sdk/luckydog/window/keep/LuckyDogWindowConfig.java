/*
 * Implements the window config interface as a thin facade: most overrides log the call and hand it
 * to a static manager or singleton for window data, popup dialogs, in-app notifications, JS bridge
 * registration, the low-update dialog or red packet rain listeners. The class keeps no state of
 * its own, so any required call order is whatever those managers impose. The main logic here is in
 * showLowUpdateDialog, which compares version codes and enqueues a dialog built from stored server
 * settings.
 */
package com.bytedance.ug.sdk.luckydog.window.keep;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;

import com.bytedance.sdk.bridge.js.JsBridgeManager;
import com.bytedance.ug.sdk.luckydog.api.window.DialogProperty;
import com.bytedance.ug.sdk.luckydog.api.window.WindowData;
import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager;
import com.bytedance.ug.sdk.luckydog.base.settings.LowUpdateModel;
import com.bytedance.ug.sdk.luckydog.base.settings.LuckyDogServerStorage;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;
import com.bytedance.ug.sdk.luckydog.base.window.ILuckyDogWindowConfig;
import com.bytedance.ug.sdk.luckydog.window.container.bridge.LuckyDogDialogQueueIsEmptyModule;
import com.bytedance.ug.sdk.luckydog.window.container.bridge.LuckyDogShowH5DialogActionModule;
import com.bytedance.ug.sdk.luckydog.window.dialog.DialogActivityManager;
import com.bytedance.ug.sdk.luckydog.window.dialog.LuckyDogDialogManager;
import com.bytedance.ug.sdk.luckydog.window.dialog.LuckyDogLowUpdateDialog;
import com.bytedance.ug.sdk.luckydog.window.manager.WindowDataManager;
import com.bytedance.ug.sdk.luckydog.window.notification.LuckyDogNotificationManager;
import com.bytedance.ug.sdk.luckydog.window.notification.NotificationQueueManager;
import com.bytedance.ug.sdk.luckydog.window.tiger.LuckyDogRedPacketRainDialogManager;

public class LuckyDogWindowConfig implements ILuckyDogWindowConfig {

    private static final String TAG = "LuckyDogWindowConfig";

    /**
     * Logs the class loader types of this implementation and of the interface it implements, which
     * shows whether the two were loaded by different loaders. The catch keeps construction from
     * failing if any step throws, for example when getClassLoader returns null for a class on the
     * bootstrap loader.
     */
    public LuckyDogWindowConfig() {
        try {
            String implClassLoaderName = this.getClass().getClassLoader().getClass().getName();
            String apiClassLoaderName = ILuckyDogWindowConfig.class.getClassLoader().getClass().getName();
            LuckyDogLogger.i(TAG, "implClassLoaderName: " + implClassLoaderName);
            LuckyDogLogger.i(TAG, "apiClassLoaderName: " + apiClassLoaderName);
        } catch (Throwable e) {
            LuckyDogLogger.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    @Override
    public void onShowData(WindowData windowData) {
        LuckyDogLogger.i(TAG, "onShowData is called");
        WindowDataManager.onShowData(windowData);
    }

    @Override
    public void onProcessPopupDialog() {
        LuckyDogLogger.i(TAG, "onProcessPopupDialog is called");
        LuckyDogDialogManager.onProcessPopupDialog();
    }

    @Override
    public void checkShowFlexibleDialog() {
        // Unlike the other overrides this one logs nothing; it maps to checkShowPopupDialog, the
        // same call WindowDataManager makes after storing a popup message.
        LuckyDogDialogManager.checkShowPopupDialog();
    }

    @Override
    public void tryShowDialog(boolean isDelayShow) {
        LuckyDogLogger.i(TAG, "tryShowDialog is called, isDelayShow = " + isDelayShow);
        // Chooses between the delayed and the immediate show attempt of DialogActivityManager.
        if (isDelayShow) {
            DialogActivityManager.delayTryShowDialog();
        } else {
            DialogActivityManager.tryShowDialog();
        }
    }

    @Override
    public void checkShowNotification() {
        LuckyDogLogger.i(TAG, "checkShowNotification is called");
        LuckyDogNotificationManager.checkShowNotification();
    }

    @Override
    public void tryShowNotification() {
        LuckyDogLogger.i(TAG, "tryShowNotification is called");
        NotificationQueueManager.tryShowNotification();
    }

    @Override
    public void registerBridgeV3(WebView webView, Lifecycle lifecycle) {
        // A null WebView registers nothing, including the JS event below.
        if (webView == null) {
            return;
        }
        //jsb方法queue_is_empty注册
        JsBridgeManager.INSTANCE.registerJsBridgeWithWebView(new LuckyDogDialogQueueIsEmptyModule(), webView);
        JsBridgeManager.INSTANCE.registerJsBridgeWithWebView(new LuckyDogShowH5DialogActionModule(), webView);
        // Unlike the two modules above, this registration does not take the WebView, so it is
        // repeated on every call with a non-null WebView.
        JsBridgeManager.INSTANCE.registerJsEvent("luckycatCanShowDialog", "protected");
    }

    @Override
    public boolean showLowUpdateDialog() {
        // Without an application context no dialog is queued and the method reports false.
        if (LuckyDogSDKConfigManager.getInstance().getAppContext() == null) {
            LuckyDogLogger.i(TAG, "showLowUpdateDialog(), context is null");
            return false;
        }

        LowUpdateModel lowUpdateModel = LuckyDogServerStorage.getLowUpdateModel();

        int updateVersionCode = LuckyDogSDKConfigManager.getInstance().getUpdateVersionCode();
        int minSupportVersion = lowUpdateModel.getMinSupportVersion();

        LuckyDogLogger.i(TAG, "showLowUpdateDialog(), minSupportVersion = " + minSupportVersion + ", updateVersionCode = " + updateVersionCode);

        // A version code of 0 is skipped rather than compared. Example: updateVersionCode 120 with
        // minSupportVersion 130 enqueues the dialog and returns true; 130 or above, or 0, returns
        // false.
        if (updateVersionCode != 0 && updateVersionCode < minSupportVersion) {

            Bundle bundle = new Bundle();
            // The fixed popup id 0 matches the id that containsDialog and removeDialog check
            // below.
            bundle.putLong("popup_id", 0);
            bundle.putString("title", lowUpdateModel.getTitle());
            bundle.putString("sub_title", lowUpdateModel.getContent());
            bundle.putString("button_text", lowUpdateModel.getBtnText());
            bundle.putBoolean("forbid_landscape", true);
            bundle.putString("key_priority", DialogProperty.Priority.Default.name());

            // Removing any queued entry with id 0 first means repeated calls leave a single
            // low-update dialog entry rather than several.
            if (DialogActivityManager.containsDialog(0)) {
                DialogActivityManager.removeDialog(0);
            }
            DialogActivityManager.enqueueDialog(LuckyDogLowUpdateDialog.class, bundle);
            // true means the dialog was enqueued, not that it has been shown.
            return true;
        }

        return false;
    }

    @Override
    public void registerFlowerListeners() {
        LuckyDogLogger.i(TAG, "registerFlowerListeners is called");
        LuckyDogRedPacketRainDialogManager.INSTANCE.tryRegisterListeners();
    }
}

/*
 * Static facade that forwards dialog, notification, data and JS-bridge calls to the
 * ILuckyDogWindowConfig held by DependManager. The implementation is looked up again on every
 * call, and this class keeps no state of its own. When the lookup yields null, every void method
 * does nothing and showLowUpdateDialog returns false.
 */
package com.bytedance.ug.sdk.luckydog.base.window;

import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;

import com.bytedance.ug.sdk.luckydog.api.window.WindowData;
import com.bytedance.ug.sdk.luckydog.base.manager.DependManager;

public class LuckyDogWindowManager {

    public static void onShowData(WindowData data) {
        ILuckyDogWindowConfig config = DependManager.getLuckyDogWindowImpl();
        if (config != null) {
            config.onShowData(data);
        }
    }

    public static void onProcessPopupDialog() {
        ILuckyDogWindowConfig config = DependManager.getLuckyDogWindowImpl();
        if (config != null) {
            config.onProcessPopupDialog();
        }
    }

    public static void checkShowFlexibleDialog() {
        ILuckyDogWindowConfig config = DependManager.getLuckyDogWindowImpl();
        if (config != null) {
            config.checkShowFlexibleDialog();
        }
    }

    /**
     * force is passed through unchanged. Its effect depends entirely on the registered
     * implementation.
     */
    public static void tryShowDialog(boolean force) {
        ILuckyDogWindowConfig config = DependManager.getLuckyDogWindowImpl();
        if (config != null) {
            config.tryShowDialog(force);
        }
    }

    public static void checkShowNotification() {
        ILuckyDogWindowConfig config = DependManager.getLuckyDogWindowImpl();
        if (config != null) {
            config.checkShowNotification();
        }
    }

    public static void tryShowNotification() {
        ILuckyDogWindowConfig config = DependManager.getLuckyDogWindowImpl();
        if (config != null) {
            config.tryShowNotification();
        }
    }

    /**
     * Without an implementation, no bridge is registered on the WebView and the lifecycle is not
     * used.
     */
    public static void registerBridgeV3(WebView webView, Lifecycle lifecycle) {
        ILuckyDogWindowConfig config = DependManager.getLuckyDogWindowImpl();
        if (config != null) {
            config.registerBridgeV3(webView, lifecycle);
        }
    }

    /**
     * This is the only forwarding method with a result. RootUtils' route interceptor returns it
     * directly, so false means the route is not intercepted.
     */
    public static boolean showLowUpdateDialog() {
        ILuckyDogWindowConfig config = DependManager.getLuckyDogWindowImpl();
        if (config != null) {
            return config.showLowUpdateDialog();
        }
        return false;
    }

    public static void registerFlowerListeners() {
        ILuckyDogWindowConfig config = DependManager.getLuckyDogWindowImpl();
        if (config != null) {
            config.registerFlowerListeners();
        }
    }
}

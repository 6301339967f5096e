package com.bytedance.ug.sdk.luckydog.base.window;

import android.webkit.WebView;

import androidx.lifecycle.Lifecycle;

import com.bytedance.ug.sdk.luckydog.api.window.WindowData;

/**
 * Window part of the SDK (dialogs, notifications, toasts), loaded by name through DependManager
 * and called through LuckyDogWindowManager.
 */
public interface ILuckyDogWindowConfig {

    /**
     * An implementation built against another copy of this interface throws AbstractMethodError on
     * any method it lacks.
     */
    void onShowData(WindowData windowData);

    void onProcessPopupDialog();

    void checkShowFlexibleDialog();

    void tryShowDialog(boolean isDelayShow);

    void checkShowNotification();

    void tryShowNotification();

    void registerBridgeV3(WebView webView, Lifecycle lifecycle);

    boolean showLowUpdateDialog();

    void registerFlowerListeners();
}

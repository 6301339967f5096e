/*
 * Reacts to each settings update by notifying embedded web content and then the popup window
 * logic. onSettingsUpdate ignores the SettingsData it receives. It sends the
 * luckycatSubscribeSettingsData event with null data to web views and to Lynx views, then calls
 * LuckyDogWindowManager.onProcessPopupDialog.
 */
package com.bytedance.ug.sdk.luckydog.base.settings;

import com.bytedance.news.common.settings.SettingsUpdateListener;
import com.bytedance.news.common.settings.api.SettingsData;
import com.bytedance.ug.sdk.luckydog.base.container.LuckyDogWebViewEventUtil;
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger;
import com.bytedance.ug.sdk.luckydog.base.window.LuckyDogWindowManager;

public class SettingsUpdateListenerImpl implements SettingsUpdateListener {

    private static final String TAG = "SettingsUpdateListenerImpl";
    public static final String SUBSCRIBE_SETTINGS_DATA = "luckycatSubscribeSettingsData";

    @Override
    public void onSettingsUpdate(SettingsData settingsData) {
        LuckyDogLogger.i(TAG, "SettingsUpdateListenerImpl");
        trySendEventToLuckyCatWebview();
        LuckyDogWindowManager.onProcessPopupDialog();
    }

    private void trySendEventToLuckyCatWebview() {
        LuckyDogLogger.i(TAG, "try send settings update event");
        // With a null payload, listeners learn only that settings changed, not what changed.
        LuckyDogWebViewEventUtil.sendEventToWebView(SUBSCRIBE_SETTINGS_DATA, null);
        LuckyDogWebViewEventUtil.sendEventToLynxView(SUBSCRIBE_SETTINGS_DATA, null);
    }
}

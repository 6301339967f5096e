/*
 * Exposes the luckydog and luckycat native capabilities to web pages by two routes.
 * registerBridgeV3 attaches freshly built bridge module instances to one WebView through
 * JsBridgeManager, declares two JS events, and then hands the WebView and lifecycle to
 * LuckyDogWindowManager. getXBridge instead returns XBridgeMethod classes for some other registry
 * to instantiate. The two sets overlap but differ: only the V3 route has the audio module, and
 * only the XBridge list has LuckycatServerTimeStamp. Neither method keeps state, so each call
 * rebuilds its modules or its list from scratch.
 */
package com.bytedance.ug.sdk.luckydog.base.container

import android.webkit.WebView
import androidx.lifecycle.Lifecycle
import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.sdk.bridge.js.JsBridgeManager
import com.bytedance.ug.sdk.luckydog.base.container.bridge.LuckyDogGetBatchSettingsInfoModule
import com.bytedance.ug.sdk.luckydog.base.container.bridge.LuckyDogGetSettingsInfoModule
import com.bytedance.ug.sdk.luckydog.base.container.bridge.LuckyDogOperateAudioModule
import com.bytedance.ug.sdk.luckydog.base.container.bridge.LuckyDogSyncTokenToClipboardModule
import com.bytedance.ug.sdk.luckydog.base.container.bridge.LuckycatDeleteUnionInfoModule
import com.bytedance.ug.sdk.luckydog.base.container.bridge.LuckycatGetDogCommonParamsModule
import com.bytedance.ug.sdk.luckydog.base.container.bridge.LuckycatGetUnionInfoModule
import com.bytedance.ug.sdk.luckydog.base.container.bridge.LuckycatStartLocationModule
import com.bytedance.ug.sdk.luckydog.base.container.bridge.LuckycatStartScanTaskModule
import com.bytedance.ug.sdk.luckydog.base.container.bridge.LuckycatStartVibrateModule
import com.bytedance.ug.sdk.luckydog.base.container.bridge.LuckycatStopScanTaskModule
import com.bytedance.ug.sdk.luckydog.base.container.bridge.LuckycatStopVibrateModule
import com.bytedance.ug.sdk.luckydog.base.container.bridge.LuckycatSubscribeShakeModule
import com.bytedance.ug.sdk.luckydog.base.container.bridge.LuckycatUnSubscribeShakeModule
import com.bytedance.ug.sdk.luckydog.base.container.xbridge.LuckycatDeleteUnionInfo
import com.bytedance.ug.sdk.luckydog.base.container.xbridge.LuckycatGetBatchSettingsInfo
import com.bytedance.ug.sdk.luckydog.base.container.xbridge.LuckycatGetDogCommonParams
import com.bytedance.ug.sdk.luckydog.base.container.xbridge.LuckycatGetSettingsInfo
import com.bytedance.ug.sdk.luckydog.base.container.xbridge.LuckycatGetUnionInfo
import com.bytedance.ug.sdk.luckydog.base.container.xbridge.LuckycatServerTimeStamp
import com.bytedance.ug.sdk.luckydog.base.container.xbridge.LuckycatStartLocation
import com.bytedance.ug.sdk.luckydog.base.container.xbridge.LuckycatStartScanTask
import com.bytedance.ug.sdk.luckydog.base.container.xbridge.LuckycatStartVibrate
import com.bytedance.ug.sdk.luckydog.base.container.xbridge.LuckycatStopScanTask
import com.bytedance.ug.sdk.luckydog.base.container.xbridge.LuckycatStopVibrate
import com.bytedance.ug.sdk.luckydog.base.container.xbridge.LuckycatSubscribeShake
import com.bytedance.ug.sdk.luckydog.base.container.xbridge.LuckycatSyncTokenToClipboard
import com.bytedance.ug.sdk.luckydog.base.container.xbridge.LuckycatUnSubscribeShake
import com.bytedance.ug.sdk.luckydog.base.window.LuckyDogWindowManager

object LuckyDogJsBridgeRegister {

    const val TAG = "LuckyDogJsBridgeRegister"


    /**
     * Registers the V3 modules first, then the two events, then the window manager bridges, in
     * that fixed order. A null webView skips everything, including the window manager step. A null
     * lifecycle is not checked here; it is passed on unchanged, and it is the only use of
     * lifecycle in this method.
     */
    fun registerBridgeV3(webView: WebView?, lifecycle: Lifecycle?) {
        webView ?: return

        // Each line constructs a new module instance. This method does not check whether the
        // WebView already has these modules, so calling it twice for one WebView registers a
        // second set of instances.
        JsBridgeManager.registerJsBridgeWithWebView(LuckyDogGetSettingsInfoModule(), webView)
        JsBridgeManager.registerJsBridgeWithWebView(LuckyDogGetBatchSettingsInfoModule(), webView)
        JsBridgeManager.registerJsBridgeWithWebView(LuckyDogSyncTokenToClipboardModule(), webView)


        JsBridgeManager.registerJsBridgeWithWebView(LuckycatSubscribeShakeModule(), webView)
        JsBridgeManager.registerJsBridgeWithWebView(LuckycatUnSubscribeShakeModule(), webView)
        JsBridgeManager.registerJsBridgeWithWebView(LuckycatStartVibrateModule(), webView)
        JsBridgeManager.registerJsBridgeWithWebView(LuckycatStopVibrateModule(), webView)
        JsBridgeManager.registerJsBridgeWithWebView(LuckycatStartLocationModule(), webView)
        JsBridgeManager.registerJsBridgeWithWebView(LuckycatStartScanTaskModule(), webView)
        JsBridgeManager.registerJsBridgeWithWebView(LuckycatStopScanTaskModule(), webView)
        JsBridgeManager.registerJsBridgeWithWebView(LuckycatGetDogCommonParamsModule(), webView)
        JsBridgeManager.registerJsBridgeWithWebView(LuckycatGetUnionInfoModule(), webView)
        JsBridgeManager.registerJsBridgeWithWebView(LuckycatDeleteUnionInfoModule(), webView)
        JsBridgeManager.registerJsBridgeWithWebView(LuckyDogOperateAudioModule(), webView)
        // Declares events by name, with the level string "protected" that JsBridgeManager
        // interprets. Unlike the modules above, these registrations are not tied to the webView
        // argument.
        JsBridgeManager.registerJsEvent("luckycatSubscribeSettingsData", "protected")
        JsBridgeManager.registerJsEvent("luckycatOnShake", "protected")
        // Runs only after this file's own modules and events are in place.
        LuckyDogWindowManager.registerBridgeV3(webView, lifecycle)
    }


    /**
     * Returns classes rather than instances, so whichever XBridge registry consumes the list
     * creates the objects. A new mutable list is built on every call and handed out typed as a
     * read-only List, so one caller's copy never affects another's.
     */
    fun getXBridge(): List<Class<out XBridgeMethod>> {
        return mutableListOf<Class<out XBridgeMethod>>().apply {
            add(LuckycatStartLocation::class.java)
            add(LuckycatStartVibrate::class.java)
            add(LuckycatStopVibrate::class.java)
            add(LuckycatSubscribeShake::class.java)
            add(LuckycatUnSubscribeShake::class.java)
            add(LuckycatStartScanTask::class.java)
            add(LuckycatStopScanTask::class.java)
            add(LuckycatSyncTokenToClipboard::class.java)
            add(LuckycatGetBatchSettingsInfo::class.java)
            add(LuckycatGetSettingsInfo::class.java)
            add(LuckycatGetDogCommonParams::class.java)
            add(LuckycatGetUnionInfo::class.java)
            add(LuckycatDeleteUnionInfo::class.java)
            // Appears only in this list; registerBridgeV3 registers no module for it.
            add(LuckycatServerTimeStamp::class.java)
        }
    }
}

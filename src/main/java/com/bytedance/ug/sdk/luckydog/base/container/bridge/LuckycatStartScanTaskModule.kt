/*
 * Handles luckycatStartScanTask by recording the bridge event with an empty business id, asking
 * the config manager to start scanning and replying success at once.
 */
package com.bytedance.ug.sdk.luckydog.base.container.bridge

import com.bytedance.sdk.bridge.annotation.BridgeContext
import com.bytedance.sdk.bridge.annotation.BridgeMethod
import com.bytedance.sdk.bridge.model.IBridgeContext
import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager

/**
 * 开始扫描
 */
class LuckycatStartScanTaskModule {
    companion object {
        const val JS_FUN = "luckycatStartScanTask"
        private const val TAG = "LuckycatStartScanTaskModule"
    }

    @BridgeMethod(JS_FUN)
    fun startScanTask(
        @BridgeContext bridgeContext: IBridgeContext?
    ) {
        bridgeContext?.let {
            ShakeBridgeUtils.onShakeBridgeEvent("", JS_FUN, "h5")
            LuckyDogSDKConfigManager.getInstance().startScanTask()
            // Success is reported as soon as startScanTask returns, whether or not scanning
            // actually began.
            it.callback(getResult(CODE_SUCCESS, null, "success"))
        }

    }
}

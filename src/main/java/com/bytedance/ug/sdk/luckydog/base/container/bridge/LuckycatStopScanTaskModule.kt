/*
 * Handles luckycatStopScanTask, the counterpart of the start-scan call. It records the bridge
 * event with an empty business id, tells the config manager to stop scanning and always replies
 * success when a context is present.
 */
package com.bytedance.ug.sdk.luckydog.base.container.bridge

import com.bytedance.sdk.bridge.annotation.BridgeContext
import com.bytedance.sdk.bridge.annotation.BridgeMethod
import com.bytedance.sdk.bridge.model.IBridgeContext
import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager

/**
 * 结束扫描
 */
class LuckycatStopScanTaskModule {
    companion object {
        const val JS_FUN = "luckycatStopScanTask"
        private const val TAG = "LuckycatStopScanTaskModule"
    }

    @BridgeMethod(JS_FUN)
    fun stopScanTask(
        @BridgeContext bridgeContext: IBridgeContext?
    ) {
        bridgeContext?.let {
            ShakeBridgeUtils.onShakeBridgeEvent("", JS_FUN, "h5")
            LuckyDogSDKConfigManager.getInstance().stopScanTask()
            it.callback(getResult(CODE_SUCCESS, null, "success"))
        }

    }
}

/*
 * Handles luckycatStartVibrate by passing the page's duration in milliseconds to VibrateManager.
 * The manager's boolean result becomes either a success result or a "failed" result.
 */
package com.bytedance.ug.sdk.luckydog.base.container.bridge

import com.bytedance.sdk.bridge.annotation.BridgeContext
import com.bytedance.sdk.bridge.annotation.BridgeMethod
import com.bytedance.sdk.bridge.annotation.BridgeParam
import com.bytedance.sdk.bridge.model.IBridgeContext
import com.bytedance.ug.sdk.luckydog.base.shake.VibrateManager

/**
 * 开始震动
 */
class LuckycatStartVibrateModule {
    companion object {
        const val JS_FUN = "luckycatStartVibrate"
        private const val TAG = "LuckycatStartVibrateModule"
    }

    @BridgeMethod(JS_FUN)
    fun startVibrate(
        @BridgeContext bridgeContext: IBridgeContext?,
        @BridgeParam("duration") durationMs: Long
    ) {
        bridgeContext?.let {
            // The duration is passed through unchanged, so 500 asks for half a second. Any false
            // return, whatever its cause, becomes CODE_FAIL.
            if (VibrateManager.getInstance().startVibrate(durationMs)) {
                it.callback(getResult(CODE_SUCCESS, null, "success"))
            } else {
                it.callback(getResult(CODE_FAIL, null, "failed"))
            }
        }
    }
}

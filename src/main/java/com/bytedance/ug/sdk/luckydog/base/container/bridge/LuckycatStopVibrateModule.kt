/*
 * Handles luckycatStopVibrate by telling VibrateManager to stop and replying success whenever a
 * bridge context exists. Unlike the start call, it checks no result from the manager.
 */
package com.bytedance.ug.sdk.luckydog.base.container.bridge

import com.bytedance.sdk.bridge.annotation.BridgeContext
import com.bytedance.sdk.bridge.annotation.BridgeMethod
import com.bytedance.sdk.bridge.model.IBridgeContext
import com.bytedance.ug.sdk.luckydog.base.shake.VibrateManager

/**
 * 结束震动
 */
class LuckycatStopVibrateModule {
    companion object {
        const val JS_FUN = "luckycatStopVibrate"
        private const val TAG = "LuckycatStopVibrateModule"
    }

    @BridgeMethod(JS_FUN)
    fun stopVibrate(
        @BridgeContext bridgeContext: IBridgeContext?
    ) {
        bridgeContext?.let {
            VibrateManager.getInstance().stopVibrate()
            it.callback(getResult(CODE_SUCCESS, null, "success"))
        }
    }
}

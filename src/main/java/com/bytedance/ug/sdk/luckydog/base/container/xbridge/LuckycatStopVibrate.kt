/*
 * Handles a bridge call that stops vibration through the shared VibrateManager instance and then
 * replies success without checking any result.
 */
package com.bytedance.ug.sdk.luckydog.base.container.xbridge

import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.sdk.xbridge.annotations.XBridgeMethod
import com.bytedance.ug.sdk.luckydog.base.shake.VibrateManager
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger

@XBridgeMethod(name = "luckycatStopVibrate", owner = "example_owner")
class LuckycatStopVibrate : BaseLuckyDogXBridgeMethod() {

    private val name = "luckycatStopVibrate"

    override fun handle(
        params: XReadableMap,
        callback: LuckyDogXBridgeCallbackProxy,
        type: XBridgePlatformType
    ) {
        LuckyDogLogger.i("LuckyDogXBridge", "luckycatStopVibrate on call")
        // Takes no parameters, so every call stops vibration in the same way.
        VibrateManager.getInstance().stopVibrate()

        callback.invoke(CODE_SUCCESS, msg = "success")
    }

    override fun getName(): String {
        return name
    }
}

/*
 * Handles a bridge call that vibrates the device for a requested duration and reports whether the
 * shared vibration manager accepted the request.
 */
package com.bytedance.ug.sdk.luckydog.base.container.xbridge

import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.sdk.xbridge.annotations.XBridgeMethod
import com.bytedance.ug.sdk.luckydog.base.shake.VibrateManager
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger

@XBridgeMethod(name = "luckycatStartVibrate", owner = "example_owner")
class LuckycatStartVibrate : BaseLuckyDogXBridgeMethod() {

    private val name = "luckycatStartVibrate"

    override fun handle(
        params: XReadableMap,
        callback: LuckyDogXBridgeCallbackProxy,
        type: XBridgePlatformType
    ) {
        LuckyDogLogger.i("LuckyDogXBridge", "luckycatStartVibrate on call")

        val duration = params.getInt("duration")

        // The Int duration is widened to Long by multiplying by 1L, so 300 becomes 300L with no
        // change in value.
        val ret = VibrateManager.getInstance().startVibrate(duration * 1L)

        // The reply mirrors the boolean from startVibrate: true gives CODE_SUCCESS and false gives
        // CODE_FAIL.
        if(ret){
            callback.invoke(CODE_SUCCESS, msg = "success")
        } else {
            callback.invoke(CODE_FAIL, msg = "fail")
        }
    }

    override fun getName(): String {
        return name
    }
}

/*
 * Handles the luckycatUnSubscribeShake bridge call, the counterpart of luckycatSubscribeShake. It
 * reads business_id, records a bridge event tagged lynx, and removes the shake listener registered
 * under that id.
 */
package com.bytedance.ug.sdk.luckydog.base.container.xbridge

import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.optString
import com.bytedance.sdk.xbridge.annotations.XBridgeMethod
import com.bytedance.ug.sdk.luckydog.base.container.bridge.ShakeBridgeUtils
import com.bytedance.ug.sdk.luckydog.base.shake.LuckyDogShakeManager
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger

@XBridgeMethod(name = "luckycatUnSubscribeShake", owner = "example_owner")
class LuckycatUnSubscribeShake : BaseLuckyDogXBridgeMethod() {

    private val name = "luckycatUnSubscribeShake"

    override fun handle(
        params: XReadableMap,
        callback: LuckyDogXBridgeCallbackProxy,
        type: XBridgePlatformType
    ) {
        LuckyDogLogger.i("LuckyDogXBridge", "luckycatUnsubscribeShake on call")

        val businessId = optString(params, "business_id")
        ShakeBridgeUtils.onShakeBridgeEvent(businessId, "luckycatUnSubscribeShake", "lynx")
        // Removal is keyed only by business id, so the shake type given when subscribing plays no
        // part here. The reply does not depend on any result from this call.
        LuckyDogShakeManager.getInstance().removeShakeListener(businessId)

        callback.invoke(CODE_SUCCESS, msg = "success")
    }

    override fun getName(): String {
        return name
    }
}

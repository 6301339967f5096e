/*
 * Handles luckycatUnSubscribeShake by removing the shake listener registered under the given
 * business id, recording the bridge event and replying success.
 */
package com.bytedance.ug.sdk.luckydog.base.container.bridge

import com.bytedance.sdk.bridge.annotation.BridgeContext
import com.bytedance.sdk.bridge.annotation.BridgeMethod
import com.bytedance.sdk.bridge.annotation.BridgeParam
import com.bytedance.sdk.bridge.model.IBridgeContext
import com.bytedance.ug.sdk.luckydog.base.shake.LuckyDogShakeManager

/**
 * 取消摇一摇订阅
 */
class LuckycatUnSubscribeShakeModule {

    companion object {
        const val JS_FUN = "luckycatUnSubscribeShake"
        private const val TAG = "LuckycatUnsubscribeShakeModule"
    }

    @BridgeMethod(JS_FUN)
    fun unsubscribeShake(
        @BridgeContext bridgeContext: IBridgeContext?,
        @BridgeParam("business_id") businessId: String?
    ) {

        bridgeContext?.let {

            // Nothing returned by the removal is checked, so the page gets success whatever the
            // removal did. Unlike the subscribe call, the listener is removed before the bridge
            // event is recorded.
            LuckyDogShakeManager.getInstance().removeShakeListener(businessId)

            ShakeBridgeUtils.onShakeBridgeEvent(businessId, JS_FUN, "h5")
            it.callback(getResult(CODE_SUCCESS, null, "success"))
        }

    }
}

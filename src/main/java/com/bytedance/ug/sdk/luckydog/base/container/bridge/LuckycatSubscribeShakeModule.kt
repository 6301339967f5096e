/*
 * Subscribes the page to shake events. The bridge method registers this module object with
 * LuckyDogShakeManager for a business id and shake type, and the manager later calls hearShake,
 * which pushes a luckycatOnShake event with an empty payload to the web view. The bridge callback
 * reports only whether the registration succeeded.
 */
package com.bytedance.ug.sdk.luckydog.base.container.bridge

import com.bytedance.sdk.bridge.annotation.BridgeContext
import com.bytedance.sdk.bridge.annotation.BridgeMethod
import com.bytedance.sdk.bridge.annotation.BridgeParam
import com.bytedance.sdk.bridge.model.IBridgeContext
import com.bytedance.ug.sdk.luckydog.api.callback.IShakeListener
import com.bytedance.ug.sdk.luckydog.base.container.LuckyDogWebViewEventUtil
import com.bytedance.ug.sdk.luckydog.base.shake.LuckyDogShakeManager
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger
import org.json.JSONObject

/**
 * 摇一摇订阅
 */
class LuckycatSubscribeShakeModule : IShakeListener {

    companion object {
        const val JS_FUN = "luckycatSubscribeShake"
        private const val TAG = "LuckycatSubscribeShakeModule"
    }

    @BridgeMethod(JS_FUN)
    fun subscribeShake(
        @BridgeContext bridgeContext: IBridgeContext?,
        @BridgeParam("type") type: Int,
        @BridgeParam("business_id") businessId: String?
    ) {

        bridgeContext?.let {

            ShakeBridgeUtils.onShakeBridgeEvent(businessId, JS_FUN, "h5")

            // Passing this makes the module object itself the listener that later receives
            // hearShake. A false return is answered with CODE_FAIL.
            val success = LuckyDogShakeManager.getInstance().addShakeListener(businessId, type, this)
            if (success) {
                it.callback(getResult(CODE_SUCCESS, null, "success"))
            } else {
                it.callback(getResult(CODE_FAIL, null, "failed"))

            }
        }
    }

    override fun hearShake() {
        LuckyDogLogger.i(TAG, "hearShake() on call")
        // The event carries no data, so the page learns only that a shake happened, not which
        // business id or type it matched.
        LuckyDogWebViewEventUtil.sendEventToWebView("luckycatOnShake", JSONObject())
    }
}

/*
 * Lets a page subscribe to shake detection for a business id and shake type. The handler registers
 * this bridge object itself as the shake listener, so the instance that answered the call is the
 * one the shake manager later invokes. Each detected shake then reaches the page through hearShake
 * as a pushed event, not through the bridge callback.
 */
package com.bytedance.ug.sdk.luckydog.base.container.xbridge

import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.optString
import com.bytedance.sdk.xbridge.annotations.XBridgeMethod
import com.bytedance.ug.sdk.luckydog.api.callback.IShakeListener
import com.bytedance.ug.sdk.luckydog.base.container.LuckyDogWebViewEventUtil
import com.bytedance.ug.sdk.luckydog.base.container.bridge.ShakeBridgeUtils
import com.bytedance.ug.sdk.luckydog.base.shake.LuckyDogShakeManager
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger

import org.json.JSONObject

@XBridgeMethod(name = "luckycatSubscribeShake", owner = "example_owner")
class LuckycatSubscribeShake : BaseLuckyDogXBridgeMethod(), IShakeListener {

    private val name = "luckycatSubscribeShake"

    override fun handle(
        params: XReadableMap,
        callback: LuckyDogXBridgeCallbackProxy,
        type: XBridgePlatformType
    ) {
        LuckyDogLogger.i("LuckyDogXBridge", "luckycatSubscribeShake on call")

        val shakeType = params.getInt("type")
        val businessId = optString(params, "business_id")
        ShakeBridgeUtils.onShakeBridgeEvent(businessId, "luckycatSubscribeShake", "lynx")
        // The registration result decides the reply: a false from addShakeListener yields
        // CODE_FAIL.
        val ret = LuckyDogShakeManager.getInstance().addShakeListener(businessId, shakeType, this)
        if (ret) {
            callback.invoke(CODE_SUCCESS, msg = "success")
        } else {
            callback.invoke(CODE_FAIL, msg = "fail")
        }
    }

    override fun getName(): String {
        return name
    }

    /**
     * Runs on each shake the manager reports; it sends a luckycatOnShake event with an empty JSON
     * payload to the Lynx view, because the bridge callback was already completed in handle.
     */
    override fun hearShake() {
        LuckyDogLogger.i("LuckyDogXBridge", "hearShake() on call")
        LuckyDogWebViewEventUtil.sendEventToLynxView("luckycatOnShake", JSONObject())
    }
}

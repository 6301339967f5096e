/*
 * Exposes a bridge call that starts a location request for the business_id in the call parameters
 * and reports the outcome to the caller. The handler records a start timestamp, then passes an
 * anonymous callback to the SDK config manager. Whichever of onSuccess or onFail fires computes
 * the elapsed milliseconds, logs a shake event with that result and duration, and completes the
 * bridge callback.
 */
package com.bytedance.ug.sdk.luckydog.base.container.xbridge

import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.optString
import com.bytedance.sdk.xbridge.annotations.XBridgeMethod
import com.bytedance.ug.sdk.luckydog.api.callback.ILocationCallback
import com.bytedance.ug.sdk.luckydog.base.container.bridge.ShakeBridgeUtils
import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger

@XBridgeMethod(name = "luckycatStartLocation", owner = "example_owner")
class LuckycatStartLocation : BaseLuckyDogXBridgeMethod() {

    private val name = "luckycatStartLocation"

    override fun handle(
        params: XReadableMap,
        callback: LuckyDogXBridgeCallbackProxy,
        type: XBridgePlatformType
    ) {
        LuckyDogLogger.i("LuckyDogXBridge", "luckycatStartLocation on call")

        val businessId = optString(params, "business_id")
        // Taken before startLocation so both branches measure the whole wait; a result arriving at
        // 1500 after a start at 1000 logs 500 ms.
        val startTime = System.currentTimeMillis()

        LuckyDogSDKConfigManager.getInstance().startLocation(businessId, object : ILocationCallback {
            override fun onSuccess() {
                val time = System.currentTimeMillis() - startTime
                ShakeBridgeUtils.onShakeEvent(businessId, "success", time)
                callback.invoke(CODE_SUCCESS, msg = "success")
            }

            override fun onFail(code: String?, message: String?) {
                val time = System.currentTimeMillis() - startTime
                ShakeBridgeUtils.onShakeEvent(businessId, "fail", time)
                // Concatenating onto an empty string turns a null message into the text "null"
                // instead of passing null, and the failure code argument is not forwarded to the
                // caller.
                callback.invoke(CODE_FAIL, msg = "" + message)
            }
        })
    }

    override fun getName(): String {
        return name
    }
}

/*
 * Starts location for a business id on behalf of the page and replies asynchronously. The bridge
 * callback fires only when the config manager reports success or failure through
 * ILocationCallback. Each outcome first reports its elapsed time through
 * ShakeBridgeUtils.onShakeEvent.
 */
package com.bytedance.ug.sdk.luckydog.base.container.bridge

import com.bytedance.sdk.bridge.annotation.BridgeContext
import com.bytedance.sdk.bridge.annotation.BridgeMethod
import com.bytedance.sdk.bridge.annotation.BridgeParam
import com.bytedance.sdk.bridge.model.IBridgeContext
import com.bytedance.ug.sdk.luckydog.api.callback.ILocationCallback
import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager

class LuckycatStartLocationModule {

    companion object {
        const val JS_FUN = "luckycatStartLocation"
        private const val TAG = "LuckycatStartLocationModule"
    }

    @BridgeMethod(JS_FUN)
    fun startLocation(
        @BridgeContext bridgeContext: IBridgeContext?,
        @BridgeParam("business_id") businessId: String
    ) {

        bridgeContext?.let {
            // The start time is captured before the request so both callbacks can measure
            // duration; for example, a start at 1000 ms and a result at 1350 ms reports 350.
            val startTime = System.currentTimeMillis()
            LuckyDogSDKConfigManager.getInstance()
                .startLocation(businessId, object : ILocationCallback {
                    override fun onSuccess() {
                        ShakeBridgeUtils.onShakeEvent(
                            businessId,
                            "success",
                            System.currentTimeMillis() - startTime
                        )
                        it.callback(getResult(CODE_SUCCESS, null, "success"))
                    }

                    override fun onFail(code: String?, message: String?) {
                        ShakeBridgeUtils.onShakeEvent(
                            businessId,
                            "fail",
                            System.currentTimeMillis() - startTime
                        )
                        // A null message becomes an empty string, so the failure result always
                        // carries text.
                        it.callback(getResult(CODE_FAIL, null, message ?: ""))
                    }
                })

        }

    }
}

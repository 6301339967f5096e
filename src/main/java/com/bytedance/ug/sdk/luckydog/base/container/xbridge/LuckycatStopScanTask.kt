/*
 * Handles the luckycatStopScanTask bridge call, the counterpart of luckycatStartScanTask. It logs
 * the call, records a bridge event with an empty business id and a lynx source, then asks the SDK
 * config manager to stop the scan task.
 */
package com.bytedance.ug.sdk.luckydog.base.container.xbridge

import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.sdk.xbridge.annotations.XBridgeMethod
import com.bytedance.ug.sdk.luckydog.base.container.bridge.ShakeBridgeUtils
import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger

@XBridgeMethod(name = "luckycatStopScanTask", owner = "example_owner")
class LuckycatStopScanTask : BaseLuckyDogXBridgeMethod() {

    private val name = "luckycatStopScanTask"

    override fun handle(
        params: XReadableMap,
        callback: LuckyDogXBridgeCallbackProxy,
        type: XBridgePlatformType
    ) {
        LuckyDogLogger.i("LuckyDogXBridge", "LuckycatStopScanTask on call")
        ShakeBridgeUtils.onShakeBridgeEvent("", "luckycatStopScanTask", "lynx")
        LuckyDogSDKConfigManager.getInstance().stopScanTask()
        // Success is replied once stopScanTask returns, with no outcome checked.
        callback.invoke(CODE_SUCCESS, msg = "success")
    }

    override fun getName(): String {
        return name
    }
}

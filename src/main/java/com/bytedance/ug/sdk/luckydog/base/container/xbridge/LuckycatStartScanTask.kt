/*
 * Handles the luckycatStartScanTask bridge call by logging it, recording a bridge event with an
 * empty business id and a fixed lynx source, and asking the SDK config manager to start its scan
 * task.
 */
package com.bytedance.ug.sdk.luckydog.base.container.xbridge

import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.sdk.xbridge.annotations.XBridgeMethod
import com.bytedance.ug.sdk.luckydog.base.container.bridge.ShakeBridgeUtils
import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger

@XBridgeMethod(name = "luckycatStartScanTask", owner = "example_owner")
class LuckycatStartScanTask : BaseLuckyDogXBridgeMethod() {

    private val name = "luckycatStartScanTask"

    override fun handle(
        params: XReadableMap,
        callback: LuckyDogXBridgeCallbackProxy,
        type: XBridgePlatformType
    ) {
        LuckyDogLogger.i("LuckyDogXBridge", "LuckycatStartScanTask on call")
        ShakeBridgeUtils.onShakeBridgeEvent("", "luckycatStartScanTask", "lynx")
        LuckyDogSDKConfigManager.getInstance().startScanTask()
        // Success is replied as soon as startScanTask returns, without checking any outcome from
        // it.
        callback.invoke(CODE_SUCCESS, msg = "success")
    }

    override fun getName(): String {
        return name
    }
}

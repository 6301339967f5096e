/*
 * Handles a bridge call that asks TokenUnionSDK to sync its token to the clipboard and then
 * replies success.
 */
package com.bytedance.ug.sdk.luckydog.base.container.xbridge

import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.sdk.xbridge.annotations.XBridgeMethod
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger
import com.bytedance.ug.sdk.luckydog.tokenunion.TokenUnionSDK

@XBridgeMethod(name = "luckycatSyncTokenToClipboard", owner = "example_owner")
class LuckycatSyncTokenToClipboard : BaseLuckyDogXBridgeMethod() {

    private val name = "luckycatSyncTokenToClipboard"

    override fun handle(
        params: XReadableMap,
        callback: LuckyDogXBridgeCallbackProxy,
        type: XBridgePlatformType
    ) {
        LuckyDogLogger.i("LuckyDogXBridge", "LuckycatSyncTokenToClipboard on call")
        // No parameters are read and no outcome of syncTokenToClipboard is checked, so the reply
        // is CODE_SUCCESS whenever this call returns.
        TokenUnionSDK.syncTokenToClipboard()
        callback.invoke(CODE_SUCCESS, msg = "success")
    }

    override fun getName(): String {
        return name
    }
}

/*
 * Serves luckycatSyncTokenToClipboard by calling TokenUnionSDK and then replying success.
 */
package com.bytedance.ug.sdk.luckydog.base.container.bridge

import com.bytedance.sdk.bridge.annotation.BridgeContext
import com.bytedance.sdk.bridge.annotation.BridgeMethod
import com.bytedance.sdk.bridge.model.IBridgeContext
import com.bytedance.ug.sdk.luckydog.tokenunion.TokenUnionSDK

class LuckyDogSyncTokenToClipboardModule {

    companion object {

        private const val TAG = "LuckyDogSyncTokenToClipboardModule"

        const val JS_FUN = "luckycatSyncTokenToClipboard"
    }

    @BridgeMethod(JS_FUN)
    fun syncTokenToClipboard(@BridgeContext bridgeContext: IBridgeContext?) {
        bridgeContext ?: return
        // Takes no arguments, and nothing it returns is checked, so the reply is success whenever
        // a context is present.
        TokenUnionSDK.syncTokenToClipboard()
        bridgeContext.callback( getResult(CODE_SUCCESS, message =  "success"))
    }
}

/*
 * Serves luckycatDeleteUnionInfo by forwarding the page's activity id to
 * DeviceDialogManager.deleteFromAppUnionInfo and then replying success.
 */
package com.bytedance.ug.sdk.luckydog.base.container.bridge

import com.bytedance.sdk.bridge.annotation.BridgeContext
import com.bytedance.sdk.bridge.annotation.BridgeMethod
import com.bytedance.sdk.bridge.annotation.BridgeParam
import com.bytedance.sdk.bridge.model.IBridgeContext
import com.bytedance.ug.sdk.luckydog.base.device.DeviceDialogManager

class LuckycatDeleteUnionInfoModule{

    companion object {
        private const val TAG = "LuckycatDeleteUnionInfoModule"

        const val JS_FUN = "luckycatDeleteUnionInfo"

        const val KEY_ACTIVITY_ID = "activity_id"
    }

    @BridgeMethod(JS_FUN)
    fun deleteUnionInfo(@BridgeContext bridgeContext: IBridgeContext?,@BridgeParam(KEY_ACTIVITY_ID) activityId: String) {
        bridgeContext ?: return
        DeviceDialogManager.getInstance().deleteFromAppUnionInfo(activityId)
        bridgeContext.callback( getResult(CODE_SUCCESS, message =  "success"))
    }
}

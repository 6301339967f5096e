/*
 * Implements the bridge method luckycatDeleteUnionInfo. It reads activity_id and asks
 * DeviceDialogManager to delete the from-app union info kept for it. It then replies with code 1,
 * msg success, and data holding only bridge_version.
 */
package com.bytedance.ug.sdk.luckydog.base.container.xbridge

import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.optString
import com.bytedance.sdk.xbridge.annotations.XBridgeMethod
import com.bytedance.ug.sdk.luckydog.base.device.DeviceDialogManager
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger
import org.json.JSONException
import org.json.JSONObject

@XBridgeMethod(name = "luckycatDeleteUnionInfo", owner = "bridge_owner")
class LuckycatDeleteUnionInfo : BaseLuckyDogXBridgeMethod() {

    override fun getName(): String = "luckycatDeleteUnionInfo"

    override fun handle(
        params: XReadableMap,
        callback: LuckyDogXBridgeCallbackProxy,
        type: XBridgePlatformType
    ) {
        LuckyDogLogger.i("LuckyDogXBridge", "LuckycatDeleteUnionInfo on call")
        // The value goes to the manager without any check for absence or emptiness.
        val activityId = optString(params, "activity_id")
        try {
            val data = JSONObject()
            DeviceDialogManager.getInstance().deleteFromAppUnionInfo(activityId)
            callback.invoke(CODE_SUCCESS, data, "success")
        } catch (ex: JSONException) {
            LuckyDogLogger.e("LuckyDogXBridge", ex.localizedMessage)
            callback.invoke(CODE_FAIL, message = "fail")
        }
    }
}

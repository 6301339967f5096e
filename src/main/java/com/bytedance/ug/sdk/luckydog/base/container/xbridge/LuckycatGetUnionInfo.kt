/*
 * Implements the bridge method luckycatGetUnionInfo. It reads the from-app union info that
 * DeviceDialogManager keeps for activity_id and returns its source and current app ids and
 * activity hashes. The reply has code 1 whether or not info is stored. Without stored info, data
 * holds only bridge_version, so the page tells the two cases apart by whether from_app_id is
 * present.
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

@XBridgeMethod(name = "luckycatGetUnionInfo", owner = "bridge_owner")
class LuckycatGetUnionInfo : BaseLuckyDogXBridgeMethod() {

    override fun getName(): String = "luckycatGetUnionInfo"

    override fun handle(
        params: XReadableMap,
        callback: LuckyDogXBridgeCallbackProxy,
        type: XBridgePlatformType
    ) {
        LuckyDogLogger.i("LuckyDogXBridge", "LuckycatGetUnionInfo on call")
        val activityId = optString(params, "activity_id")

        try {
            val data = JSONObject()
            val fromAppInfo = DeviceDialogManager.getInstance().getFromAppUnionInfo(activityId)
            if (fromAppInfo != null) {
                // Reply keys differ from field names: curAppId and curActHash go out as
                // current_app_id and current_act_hash.
                data.put("from_app_id", fromAppInfo.fromAppId)
                data.put("from_act_hash", fromAppInfo.fromActHash)
                data.put("current_app_id", fromAppInfo.curAppId)
                data.put("current_act_hash", fromAppInfo.curActHash)
                LuckyDogLogger.i("LuckyDogXBridge", "LuckycatGetUnionInfo() 返回冲突信息 fromAid = ${fromAppInfo.fromAppId}")
            } else {
                LuckyDogLogger.i("LuckyDogXBridge", "LuckycatGetUnionInfo() 没有冲突信息")
            }

            callback.invoke(CODE_SUCCESS, data, "success")
        } catch (ex: JSONException) {
            LuckyDogLogger.e("LuckyDogXBridge", ex.localizedMessage)
            callback.invoke(CODE_FAIL, message = "fail")
        }

    }

}

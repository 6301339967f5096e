/*
 * Implements the bridge method luckycatGetBatchSettingsInfo. SettingsBridgeUtils turns the keys
 * array into a key list. When that list has entries, the reply is code 1 with whatever
 * getSettingsList returns for activity_id and those keys.
 */
package com.bytedance.ug.sdk.luckydog.base.container.xbridge

import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.optString
import com.bytedance.sdk.xbridge.annotations.XBridgeMethod
import com.bytedance.ug.sdk.luckydog.base.container.SettingsBridgeUtils
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger

/**
 * 该方法用于获取本地大量Settings数据，业务方自行处理
 */
@XBridgeMethod(name = "luckycatGetBatchSettingsInfo", owner = "bridge_owner")
class LuckycatGetBatchSettingsInfo : BaseLuckyDogXBridgeMethod() {

    override fun getName() = "luckycatGetBatchSettingsInfo"

    override fun handle(
        params: XReadableMap,
        callback: LuckyDogXBridgeCallbackProxy,
        type: XBridgePlatformType
    ) {
        LuckyDogLogger.i("LuckyDogXBridge", "LuckycatGetBatchSettingsInfo on call")

        val activityId = optString(params, "activity_id")
        // A missing keys param gives an empty array rather than null.
        val jsonKeys = getJSONArrayByKey(params, "keys")
        val keyList = SettingsBridgeUtils.getKeyList(jsonKeys)

        // A null or empty key list ends the call with code 0 and msg msg_is_null, so
        // getSettingsList is never reached without keys.
        if (keyList.isNullOrEmpty()) {
            callback.invoke(CODE_FAIL, message = "msg_is_null")
            return
        }
        callback.invoke(CODE_SUCCESS, SettingsBridgeUtils.getSettingsList(activityId, keyList), "success")
    }

}

/*
 * Implements the bridge method luckycatGetSettingsInfo. It splits a dotted key into up to three
 * parts and looks up the value with ContainerHelper.getSettingsData for activity_id. The reply
 * carries the result under setting with code 1.
 */
package com.bytedance.ug.sdk.luckydog.base.container.xbridge

import android.text.TextUtils
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.optString
import com.bytedance.sdk.xbridge.annotations.XBridgeMethod
import com.bytedance.ug.sdk.luckydog.base.container.ContainerHelper
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger
import org.json.JSONObject

@XBridgeMethod(name = "luckycatGetSettingsInfo", owner = "bridge_owner")
class LuckycatGetSettingsInfo : BaseLuckyDogXBridgeMethod() {

    override fun getName() = "luckycatGetSettingsInfo"

    override fun handle(
        params: XReadableMap,
        callback: LuckyDogXBridgeCallbackProxy,
        type: XBridgePlatformType
    ) {
        LuckyDogLogger.i("LuckyDogXBridge", "LuckycatGetSettingsInfo on call")
        var data: Any? = null
        val activityId = optString(params, "activity_id")
        val key = optString(params, "key")
        // An empty or missing key stops here with code 0 and msg key_is_null.
        if (TextUtils.isEmpty(key)) {
            callback.invoke(CODE_FAIL, message = "key_is_null")
            return
        }
        key?.split(".")?.let {
            // Parts past the third are ignored, and missing ones are passed as null; for example,
            // "a.b" gives a, b and null.
            data = ContainerHelper.getSettingsData(activityId, it.getOrNull(0), it.getOrNull(1), it.getOrNull(2))
        }
        val jsonObject = JSONObject()
        // Putting a null value removes the key, so setting is absent when nothing was found.
        try {
            jsonObject.put("setting", data)
        } catch (e: Throwable) {
            // A failing put is only logged, and the reply below still reports code 1.
            LuckyDogLogger.d("luckydog_js_tag", e.message)
        }
        callback.invoke(CODE_SUCCESS, jsonObject, "success")
    }
}

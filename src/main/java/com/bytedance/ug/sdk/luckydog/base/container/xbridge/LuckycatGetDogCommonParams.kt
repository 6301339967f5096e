/*
 * Implements the bridge method luckycatGetDogCommonParams. LuckyDogSDK fills a HashMap with its
 * common params, Gson serialises the map to a JSON string, and the reply carries that string under
 * dog_params. Because the value is a string, the page must parse it again to read single params.
 */
package com.bytedance.ug.sdk.luckydog.base.container.xbridge

import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.sdk.xbridge.annotations.XBridgeMethod
import com.bytedance.ug.sdk.luckydog.api.LuckyDogSDK
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

@XBridgeMethod(name = "luckycatGetDogCommonParams", owner = "bridge_owner")
class LuckycatGetDogCommonParams : BaseLuckyDogXBridgeMethod() {

    override fun getName(): String = "luckycatGetDogCommonParams"

    override fun handle(
        params: XReadableMap,
        callback: LuckyDogXBridgeCallbackProxy,
        type: XBridgePlatformType
    ) {
        LuckyDogLogger.i("LuckyDogXBridge", "luckycatGetDogCommonParams on call")

        try {
            val data = JSONObject()
            val map = HashMap<String, Any>()
            LuckyDogSDK.putCommonParams(map)
            data.put("dog_params", Gson().toJson(map))
            callback.invoke(CODE_SUCCESS, data, "success")
        } catch (ex: JSONException) {
            LuckyDogLogger.e("LuckyDogXBridge", ex.localizedMessage)
            callback.invoke(CODE_FAIL, message = "fail")
        }

    }
}

/*
 * Answers the luckycatGetDogCommonParams bridge call. It fills a map with the SDK's common
 * parameters, serializes the map to a JSON string with Gson and returns it under "dog_params" in a
 * success result. A JSONException produces a failure result instead.
 */
package com.bytedance.ug.sdk.luckydog.base.container.bridge

import com.bytedance.sdk.bridge.annotation.BridgeContext
import com.bytedance.sdk.bridge.annotation.BridgeMethod
import com.bytedance.sdk.bridge.model.IBridgeContext
import com.bytedance.ug.sdk.luckydog.api.LuckyDogSDK
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject

/**
 * webView bridge 中获取 sdk 通用参数
 */
class LuckycatGetDogCommonParamsModule {

    companion object {
        const val JS_FUN = "luckycatGetDogCommonParams"
        private const val TAG = "LuckycatGetDogCommonParamsModule"
    }

    @BridgeMethod(JS_FUN)
    fun getDogCommonParams(
        @BridgeContext bridgeContext: IBridgeContext?
    ) {
        // With a null bridge context no reply can be delivered, so nothing runs at all.
        bridgeContext?.let {
            try {
                val dataJson = JSONObject()
                val params = hashMapOf<String, Any>()
                LuckyDogSDK.putCommonParams(params)
                // The value is a JSON string, not a nested object, so the page must parse it a
                // second time; an empty map arrives as "{}".
                dataJson.put("dog_params", Gson().toJson(params))
                it.callback(getResult(CODE_SUCCESS, dataJson, "success"))
            } catch (e: JSONException) {
                LuckyDogLogger.e(TAG, e.localizedMessage)
                it.callback(getResult(CODE_FAIL, null, "fail"))
            }

        }
    }
}

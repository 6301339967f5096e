/*
 * Wraps the framework callback so every reply passes through one place. The map invoke logs each
 * entry in debug mode and forwards the map unchanged. The two overloads build a code, msg and data
 * result with getResult and route it through that same map invoke.
 */
package com.bytedance.ug.sdk.luckydog.base.container.xbridge

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger
import org.json.JSONObject

class LuckyDogXBridgeCallbackProxy(val callback: XBridgeMethod.Callback) : XBridgeMethod.Callback {

    override fun invoke(data: Map<String, Any>) {
        if (LuckyDogSDKConfigManager.getInstance().isDebug()) {
            data.forEach {
                val value = it.value
                LuckyDogLogger.d("LuckycatXBridge", "key: ${it.key} value : ${value}")
            }
        }
        callback.invoke(data)
    }

    operator fun invoke(errorCode: Int, data: MutableMap<String, Any>, message: String?) {
        invoke(getResult(errorCode, data, message))
    }

    fun invoke(errorCode: Int, data: JSONObject = JSONObject(), message: String = "") {
        invoke(getResult(errorCode, data, message))
    }

}

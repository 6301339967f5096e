/*
 * Shared result codes and the getResult builder that every bridge module here uses for its
 * callback payload.
 */
package com.bytedance.ug.sdk.luckydog.base.container.bridge

import com.bytedance.sdk.bridge.model.BridgeResult
import org.json.JSONException
import org.json.JSONObject

const val LUCKYDOG_JS_TAG = "luckydog_js_tag"

const val BRIDGE_VERSION = "bridge_version"

const val CODE_SUCCESS = 1

const val CODE_FAIL = 0

@JvmOverloads
fun getResult(errorCode: Int,
              data: JSONObject? = null,
              message: String = ""): BridgeResult {
    // Writes bridge_version "3.0" into the caller's own data object. With null data, a new object
    // holds only that field. Only CODE_SUCCESS produces a success result; every other code
    // produces an error result.
    val result = data ?: JSONObject()
    try {
        result.put(BRIDGE_VERSION, "3.0")
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    return if (errorCode == CODE_SUCCESS) {
        BridgeResult.createSuccessResult(result, message)
    } else {
        BridgeResult.createErrorResult(message, result)
    }
}

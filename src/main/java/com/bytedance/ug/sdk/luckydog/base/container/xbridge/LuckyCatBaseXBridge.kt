/*
 * Builds the reply map that bridge methods send: code, msg, and a data map stamped with
 * bridge_version. The JSONObject overload copies the object's entries into a map and then calls
 * the map overload.
 */
package com.bytedance.ug.sdk.luckydog.base.container.xbridge

import android.text.TextUtils
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.optArray
import com.bytedance.ies.xbridge.utils.XReadableJSONUtils
import org.json.JSONArray
import org.json.JSONObject

private const val TAG = "LuckycatXBridge"

const val BRIDGE_VERSION_KEY = "bridge_version"

const val BRIDGE_VERSION = "x-bridge"


/**
 * A missing key gives an empty JSONArray instead of null.
 */
internal fun getJSONArrayByKey(params: XReadableMap, key: String): JSONArray {
    return optArray(params, key)?.let { XReadableJSONUtils.xReadableArrayToJSONArray(it) } ?: JSONArray()
}

const val CODE_SUCCESS = 1

const val CODE_FAIL = 0

fun getResult(errorCode: Int, data: MutableMap<String, Any>, message: String?): MutableMap<String, Any> {
    val result = mutableMapOf<String, Any>()
    // This writes into the caller's map, so the passed data map itself gains bridge_version.
    data[BRIDGE_VERSION_KEY] = BRIDGE_VERSION
    result["data"] = data
    result["code"] = errorCode
    // A null message becomes an empty string, so msg is always present.
    result["msg"] = message ?: ""
    return result
}

fun getResult(errorCode: Int, data: JSONObject = JSONObject(), message: String = ""): MutableMap<String, Any> {
    val dataMap: MutableMap<String, Any> = mutableMapOf()
    data.keys().forEach {
        // An entry with an empty key is dropped. For example, keys "a" and "" yield a map holding
        // only a and then bridge_version.
        val value = if (!TextUtils.isEmpty(it)) {
            data.opt(it)
        } else null
        if (value != null) {
            dataMap[it] = value
        }
    }
    return getResult(errorCode, dataMap, message)
}

// Stand-in for the XBridge library: top-level readers of a call's parameters.
package com.bytedance.ies.xbridge

fun optString(map: XReadableMap, key: String, defaultValue: String = ""): String =
    map.getString(key) ?: defaultValue

fun optArray(map: XReadableMap, key: String): XReadableArray? = map.getArray(key)

// Stand-in for the XBridge library: converts readable parameter values to org.json values.
package com.bytedance.ies.xbridge.utils

import com.bytedance.ies.xbridge.XReadableArray
import org.json.JSONArray

object XReadableJSONUtils {
    fun xReadableArrayToJSONArray(array: XReadableArray): JSONArray {
        val result = JSONArray()
        for (i in 0 until array.size()) {
            val value = array.get(i)
            result.put(if (value is XReadableArray) xReadableArrayToJSONArray(value) else value)
        }
        return result
    }
}

/*
 * Builds the reply for batch settings requests. getKeyList turns the raw JSON keys array into
 * strings and drops empty entries. getSettingsList splits each key on the shared dot separator
 * into up to three path segments and asks ContainerHelper for the matching value. A failure on any
 * single entry is logged and that entry is skipped, so one bad key does not fail the whole batch.
 */
package com.bytedance.ug.sdk.luckydog.base.container

import com.bytedance.ug.sdk.luckydog.base.container.bridge.LuckyDogGetBatchSettingsInfoModule
import com.bytedance.ug.sdk.luckydog.base.container.bridge.LuckyDogGetSettingsInfoModule
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object SettingsBridgeUtils {
    /**
     * Returns null for an empty array. An array whose entries are all empty yields an empty list
     * instead, so callers must check for both null and empty.
     */
    fun getKeyList(keys: JSONArray): ArrayList<String>? {
        if (keys.length() <= 0) {
            return null
        }

        val result = ArrayList<String>()
        for (i in 0 until keys.length()) {
            try {
                val keyItem = keys[i].toString()
                if (!keyItem.isNullOrEmpty()) {
                    result.add(keyItem)
                }
            } catch (e: JSONException) {
                LuckyDogLogger.d(LuckyDogGetBatchSettingsInfoModule.TAG, e.localizedMessage)
            }
        }
        return result
    }

    // OUTPUT
    // {settings: {key1: value1, key2: value2, key3: value3}}
    fun getSettingsList(activityId: String?, keyList: ArrayList<String>): JSONObject {
        // 参数透传
        val result = JSONObject()

        val settings = JSONObject()

        keyList.forEach {
            try {
                // For example, "a.b.c.d" splits into four parts, but only a, b and c are looked up
                // and d is dropped. "a" gives first=a with second and third null. Each value is
                // stored under the full original key string.
                val keyArray = it.split(LuckyDogGetSettingsInfoModule.SETTING_KEY_SPLIT)
                val first = keyArray.getOrNull(LuckyDogGetSettingsInfoModule.FIRST_INDEX)
                val second = keyArray.getOrNull(LuckyDogGetSettingsInfoModule.SECOND_INDEX)
                val third = keyArray.getOrNull(LuckyDogGetSettingsInfoModule.THIRD_INDEX)
                settings.put(it, ContainerHelper.getSettingsData(activityId, first, second, third))
            } catch (e: Throwable) {
                LuckyDogLogger.d(LuckyDogGetBatchSettingsInfoModule.TAG, e.localizedMessage)
            }
        }

        try {
            result.put("settings", settings)
        } catch (e: JSONException) {

        }

        return result
    }
}

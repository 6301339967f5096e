/*
 * Builds a JSON object of settings values to inject into a page, chosen by matching the page URL's
 * path against the server inject rules. Each rule lists settings keys, and each key is a
 * dot-separated path. The first segment picks the source: tiger data, activity data, or server
 * settings with a lazily parsed local cache as fallback. Keys that resolve to nothing are still
 * written, with an empty string as the value.
 */
package com.bytedance.ug.sdk.luckydog.base.settings

import android.net.Uri

import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

private const val TAG = "DogSettingsInjector"
/**
 * Parsed only once, on first use. A missing or unparsable local cache gives an empty object, and
 * later changes to the local cache are not seen.
 */
private val settingsCache by lazy {
    LuckyDogSettingsManager.getLocalSettingsCache()?.let {
        kotlin.runCatching {
            JSONObject(it.settingsCache)
        }.getOrNull()
    } ?: JSONObject()
}

fun getDogInjectData(pageUrl: String): JSONObject {
    val value = JSONObject()
    kotlin.runCatching {
        val lookPath = Uri.parse(pageUrl).path
        val dogSettings: JSONObject? = LuckyDogSettingsManager.getAllServerSettings()
        // Only the URL path takes part in matching, without scheme, host or query, and it must
        // equal the rule path exactly. The first match wins.
        val rule = LuckyDogSettingsManager.getServerSettings().feRules?.injectRule?.rules?.find {
            it.path != null && lookPath == it.path
        }
        LuckyDogLogger.i(TAG, "getItemRuleByPageUrl, rule = $rule, dogSettings = $dogSettings")
        if (rule == null || (rule.settingsKeys == null)) {
            // runCatching is inline, so this returns a fresh empty object from getDogInjectData
            // itself.
            return JSONObject()
        } else {
            rule.settingsKeys?.forEach { itemKey ->
                try {
                    val appSettingValue = getAppSettingByEL(itemKey, dogSettings)
                    if (appSettingValue == null) {
                        // An empty string keeps the key present, so the page can tell a configured
                        // key from an absent one.
                        value.put(itemKey, "")
                    } else {
                        value.put(itemKey, appSettingValue)
                    }
                    LuckyDogLogger.i(TAG, "getSettingsDataForInject, item key is  $itemKey, item value is $appSettingValue")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
        LuckyDogLogger.i(TAG, "getItemRuleByPageUrl, itemRule is $rule, value = $value")
    }.onFailure {
        it.printStackTrace()
    }
    return value
}

/**
 * Example: "tiger_data.a.b" parses tiger data and walks a then b. "activity_data.x" ignores x and
 * returns the whole parsed array.
 */
private fun getAppSettingByEL(el: String?, dogSettings: JSONObject?): Any? = when {
    el == null || el == "" -> null
    else -> {
        val splitKeyList = el.split("\\.".toRegex())
        if (splitKeyList.isEmpty()) {
            null
        } else {
            when (splitKeyList[0]) {
                "tiger_data" -> {
                    // 获取 tiger 数据
                    val tigerDataJSONObject = kotlin.runCatching {
                        val source = LuckyDogSettingsManager.getServerSettings().tigerDataWithSource.source
                        JSONObject(source)
                    }.getOrNull() ?: JSONObject()
                    if (splitKeyList.size > 1) {
                        getSettingsByKeys(splitKeyList.slice(1 until splitKeyList.size), tigerDataJSONObject)
                    } else {
                        tigerDataJSONObject
                    }
                }

                "activity_data" -> {
                    kotlin.runCatching {
                        val source = LuckyDogSettingsManager.getServerSettings().activityDataSettingsList.source
                        JSONArray(source)
                    }.getOrNull() ?: JSONArray()
                }

                else -> getSettingsByKeys(splitKeyList, dogSettings ?: settingsCache)
            }
        }
    }
}

/**
 * Reads each key from the current object and descends whenever the value is a JSONObject. It
 * returns the last value read, or null if any key is absent, the list is empty or dogSettings is
 * null. Example: [a, b] on {"a":{"b":1}} gives 1.
 */
private fun getSettingsByKeys(keys: List<String>, dogSettings: JSONObject?): Any? {
    return run {
        var dataValue: Any? = null
        var jsonObject = dogSettings
        if (jsonObject != null) {
            for (splitKey in keys) {
                dataValue = jsonObject?.opt(splitKey)
                if (dataValue == null) {
                    return@run null
                }
                if (dataValue is JSONObject) {
                    jsonObject = dataValue
                }
            }
        }
        dataValue
    }
}

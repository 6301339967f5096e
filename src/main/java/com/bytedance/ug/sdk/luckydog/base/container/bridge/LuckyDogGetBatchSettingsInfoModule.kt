/*
 * Serves the luckycatGetBatchSettingsInfo JS call. Key cleanup and lookup are delegated to
 * SettingsBridgeUtils, and the reply is built with getResult.
 */
package com.bytedance.ug.sdk.luckydog.base.container.bridge

import com.bytedance.sdk.bridge.annotation.BridgeContext
import com.bytedance.sdk.bridge.annotation.BridgeMethod
import com.bytedance.sdk.bridge.annotation.BridgeParam
import com.bytedance.sdk.bridge.model.IBridgeContext
import com.bytedance.ug.sdk.luckydog.base.container.SettingsBridgeUtils
import org.json.JSONArray

class LuckyDogGetBatchSettingsInfoModule {

    companion object {
        const val TAG = "LuckyDogGetBatchSettingsInfoModule"

        const val KEYS = "keys"

        const val KEY_LIST = "list"

        // Js函数名
        const val JS_FUN_GET_BATCH_SETTINGS_INFO = "luckycatGetBatchSettingsInfo"

        // Js失败返回的错误信息
        const val ERROR_MSG_KEY_IS_NULL = "msg_is_null"
    }

    /**
     * INPUT
     * {activity_id: activity_id, keys: ["keys1","keys2","keys3"]，}
     */
    @BridgeMethod(JS_FUN_GET_BATCH_SETTINGS_INFO)
    fun handleGetBatchSettingsInfo(
        @BridgeParam("activity_id") activityId: String?,
        @BridgeParam(KEYS) keysInParams: JSONArray?,
        @BridgeContext context: IBridgeContext?
    ) {
        // Without a context there is no way to reply, so the call ends silently.
        context ?: return
        // A missing keys parameter is treated as an empty array, which getKeyList turns into null.
        // A null list and a list that is empty after filtering both end in the msg_is_null
        // failure.
        val keyList = SettingsBridgeUtils.getKeyList(keysInParams ?: JSONArray())

        if (keyList.isNullOrEmpty()) {
            // 返回 keyList为空
            context.callback(getResult(CODE_FAIL, message = ERROR_MSG_KEY_IS_NULL))
            return
        }

        // The reply has the shape {settings: {key: value, ...}, bridge_version: "3.0"}. activityId
        // may be null and is passed on unchanged.
        context.callback(getResult(CODE_SUCCESS, SettingsBridgeUtils.getSettingsList(activityId, keyList)))
    }

}

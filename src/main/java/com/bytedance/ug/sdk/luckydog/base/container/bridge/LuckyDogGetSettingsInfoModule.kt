/*
 * Serves the single-key luckycatGetSettingsInfo call. This class also owns the dot separator and
 * the segment indexes that SettingsBridgeUtils reuses for batch lookups, so changing them changes
 * both calls. The reply wraps the value under "setting" (singular), while the batch call uses
 * "settings".
 */
package com.bytedance.ug.sdk.luckydog.base.container.bridge

import android.text.TextUtils
import com.bytedance.sdk.bridge.annotation.BridgeContext
import com.bytedance.sdk.bridge.annotation.BridgeMethod
import com.bytedance.sdk.bridge.annotation.BridgeParam
import com.bytedance.sdk.bridge.model.IBridgeContext
import com.bytedance.ug.sdk.luckydog.base.container.ContainerHelper
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger
import org.json.JSONException
import org.json.JSONObject

class LuckyDogGetSettingsInfoModule {

    companion object {
        // Js函数名
        const val JS_FUNC = "luckycatGetSettingsInfo"

        const val ACTIVITY_ID = "activity_id"

        const val KEY = "key"
        // Js失败返回的错误信息
        const val ERROR_MSG_KEY_IS_NULL = "key_is_null"

        const val RESULT_KEY = "setting"

        // setting相关
        const val SETTING_KEY_SPLIT = "."

        /**
         * Indexes into the split key. At most three segments are ever looked up, and any further
         * segments are ignored.
         */
        const val FIRST_INDEX = 0

        const val SECOND_INDEX = 1

        const val THIRD_INDEX = 2
    }

    /**
     * INPUT
     * {activity_id: activity_id, key: key}
     */
    @BridgeMethod(JS_FUNC)
    fun handleGetSettingsInfo(
        @BridgeParam(ACTIVITY_ID) activityId: String?,
        @BridgeParam(KEY) keysStr: String?,
        @BridgeContext context: IBridgeContext?
    ) {
        context ?: return

        // TextUtils.isEmpty is true for both null and "", so keysStr is non-empty past this point
        // and the safe calls below never produce null.
        if (TextUtils.isEmpty(keysStr)) {
            // 返回 key为空
            context.callback(getResult(CODE_FAIL, message = ERROR_MSG_KEY_IS_NULL))
            return
        }

        // For example, "x.y" gives first=x, second=y and third=null. "x.y.z.w" looks up only x, y
        // and z.
        val keys = keysStr?.split(SETTING_KEY_SPLIT)
        // 获取 settings
        val settingData = ContainerHelper.getSettingsData(
                activityId,
                keys?.getOrNull(FIRST_INDEX),
                keys?.getOrNull(SECOND_INDEX),
                keys?.getOrNull(THIRD_INDEX)
        )
        // 参数透传, {setting : {}}的格式
        val data = JSONObject()
        // If this put fails, the callback still reports success, and data then holds only
        // bridge_version.
        try {
            data.put(RESULT_KEY, settingData)
        } catch (e: JSONException) {
            LuckyDogLogger.d(LUCKYDOG_JS_TAG, e.message)
        }

        context.callback(getResult(CODE_SUCCESS, data))
    }

}

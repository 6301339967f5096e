/*
 * Answers the luckycatGetUnionInfo bridge call for one activity id. It asks DeviceDialogManager
 * for the source-app union info and copies its two app ids and two activity hashes into the reply.
 * When no info exists the call still succeeds with an empty data object, so the page tells the two
 * cases apart by whether the keys are present. Only a JSONException produces a failure result.
 */
package com.bytedance.ug.sdk.luckydog.base.container.bridge

import com.bytedance.sdk.bridge.annotation.BridgeContext
import com.bytedance.sdk.bridge.annotation.BridgeMethod
import com.bytedance.sdk.bridge.annotation.BridgeParam
import com.bytedance.sdk.bridge.model.IBridgeContext
import com.bytedance.ug.sdk.luckydog.base.device.DeviceDialogManager
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger
import org.json.JSONException
import org.json.JSONObject

/**
 * 向H5端返回活动的联合信息（来源应用与当前应用）。
 */
class LuckycatGetUnionInfoModule {

    companion object {
        const val JS_FUN = "luckycatGetUnionInfo"
        private const val TAG = "LuckycatGetUnionInfoModule"

        /**
         * This is the bridge parameter name the page must send, and its value is used unchanged as
         * the lookup key.
         */
        const val KEY_ACTIVITY_ID = "activity_id"
    }

    @BridgeMethod(JS_FUN)
    fun getUnionInfo(
        @BridgeContext bridgeContext: IBridgeContext?,
        @BridgeParam(KEY_ACTIVITY_ID) activityId: String
    ) {
        bridgeContext?.let {
            try {
                val dataJson = JSONObject()
                //获取来源应用联合信息
                val forceJumpBean =
                    DeviceDialogManager.getInstance().getFromAppUnionInfo(activityId)
                // A null bean is a normal outcome here: it is only logged, and the reply below is
                // still success.
                if (forceJumpBean != null) {
                    dataJson.put("from_app_id", forceJumpBean.fromAppId)
                    dataJson.put("from_act_hash", forceJumpBean.fromActHash)
                    dataJson.put("current_app_id", forceJumpBean.curAppId)
                    dataJson.put("current_act_hash", forceJumpBean.curActHash)
                    LuckyDogLogger.i(
                        TAG,
                        "getUnionInfo() 返回冲突信息 fromAid = " + forceJumpBean.fromAppId
                    )
                } else {
                    LuckyDogLogger.i(TAG, "LuckycatGetUnionInfo() 没有冲突信息")
                }
                // This is reached from both branches, so the result code alone never shows whether
                // union info was found.
                it.callback(getResult(CODE_SUCCESS, dataJson, "success"))
            } catch (e: JSONException) {
                LuckyDogLogger.i(TAG, e.localizedMessage)
                it.callback(getResult(CODE_FAIL, null, "failed"))
            }
        }
    }
}

/*
 * Implements the bridge method luckycatGetCurrentTime. It reads TimeManager's current timestamp
 * and replies with it in whole seconds under ts.
 */
package com.bytedance.ug.sdk.luckydog.base.container.xbridge

import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.sdk.xbridge.annotations.XBridgeMethod
import com.bytedance.ug.sdk.luckydog.base.time.TimeManager
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger
import org.json.JSONObject
import kotlin.math.roundToInt

@XBridgeMethod(name = "luckycatGetCurrentTime", owner = "bridge_owner")
class LuckycatServerTimeStamp : BaseLuckyDogXBridgeMethod() {

    override fun getName() = "luckycatGetCurrentTime"

    override fun handle(
        params: XReadableMap,
        callback: LuckyDogXBridgeCallbackProxy,
        type: XBridgePlatformType
    ) {
        val ts = TimeManager.inst().currentTimeStamp
        LuckyDogLogger.i("LuckyDogXBridge", "${name} on call. current ts = $ts")
        // A zero or negative value is taken as failure, and the raw value is reported in msg with
        // code 0.
        if (ts <= 0L) {
            // 获取服务器时间戳失败
            callback.invoke(CODE_FAIL, message = "get server timestamp failed. ret = $ts")
        } else {
            val data = JSONObject()
            // This treats ts as milliseconds and rounds to the nearest second; for example,
            // 12345600 gives 12346 and 12345400 gives 12345.
            data.put("ts", (ts / 1000.0).roundToInt())
            callback.invoke(CODE_SUCCESS, data, "success")
        }
    }

}

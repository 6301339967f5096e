/*
 * Gives every bridge method a single entry point. The framework calls the final handle, which logs
 * the method name when the SDK config reports debug mode. It then wraps the framework callback in
 * LuckyDogXBridgeCallbackProxy and passes it to the abstract handle that each subclass implements.
 */
package com.bytedance.ug.sdk.luckydog.base.container.xbridge

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.XBridgePlatformType
import com.bytedance.ies.xbridge.XReadableMap
import com.bytedance.ies.xbridge.bridgeInterfaces.XCoreBridgeMethod
import com.bytedance.sdk.xbridge.cn.protocol.StatefulMethod
import com.bytedance.ug.sdk.luckydog.base.manager.LuckyDogSDKConfigManager
import com.bytedance.ug.sdk.luckydog.base.utils.LuckyDogLogger

abstract class BaseLuckyDogXBridgeMethod : XCoreBridgeMethod(), StatefulMethod {

    /**
     * 直接实现该方法，可以统一拦截Callback回调
     */
    final override fun handle(
        params: XReadableMap,
        callback: XBridgeMethod.Callback,
        type: XBridgePlatformType
    ) {
        if (LuckyDogSDKConfigManager.getInstance().isDebug()) {
            LuckyDogLogger.d("LuckycatXBridge", "handle ${name}")
        }
        // Subclasses cannot override the framework handle, so each reply they send passes through
        // the proxy.
        handle(
            params,
            LuckyDogXBridgeCallbackProxy(callback),
            type
        )
    }

    abstract fun handle(
        params: XReadableMap,
        callback: LuckyDogXBridgeCallbackProxy,
        type: XBridgePlatformType
    )

}

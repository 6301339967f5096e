// Stand-in for the XBridge library: a bridge method the host container calls with the page's parameters.
package com.bytedance.ies.xbridge

interface XBridgeMethod {

    fun handle(params: XReadableMap, callback: Callback, type: XBridgePlatformType)

    /** Carries the method's result map (code, msg, data) back to the calling page. */
    interface Callback {
        fun invoke(data: Map<String, Any>)

        fun invoke(code: Int, msg: String) {
            invoke(mapOf("code" to code, "msg" to msg, "data" to mutableMapOf<String, Any>()))
        }
    }
}

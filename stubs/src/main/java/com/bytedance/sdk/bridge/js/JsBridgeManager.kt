// Stand-in for the JS bridge library: keeps each WebView's @BridgeMethod methods and dispatches a page's call to them.
package com.bytedance.sdk.bridge.js

import android.app.Activity
import android.webkit.WebView
import com.bytedance.sdk.bridge.annotation.BridgeContext
import com.bytedance.sdk.bridge.annotation.BridgeMethod
import com.bytedance.sdk.bridge.annotation.BridgeParam
import com.bytedance.sdk.bridge.model.BridgeResult
import com.bytedance.sdk.bridge.model.IBridgeContext
import org.json.JSONArray
import org.json.JSONObject
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.WeakHashMap

object JsBridgeManager {

    private class Entry(val module: Any, val method: Method)

    private val bridges = WeakHashMap<WebView, MutableMap<String, Entry>>()

    private val jsEvents = HashMap<String, String>()

    /** Exposes the module's @BridgeMethod methods, by JS name, to pages in this WebView. */
    @Synchronized
    fun registerJsBridgeWithWebView(module: Any, webView: WebView) {
        val methods = bridges.getOrPut(webView) { HashMap() }
        for (method in module.javaClass.declaredMethods) {
            val name = method.getAnnotation(BridgeMethod::class.java)?.value ?: continue
            method.isAccessible = true
            methods[name] = Entry(module, method)
        }
    }

    /** Declares a native-to-JS event and its privilege ("protected", ...). */
    @Synchronized
    fun registerJsEvent(event: String, privilege: String) {
        jsEvents[event] = privilege
    }

    /** The privilege an event was declared with, or null when it was never declared. */
    @Synchronized
    fun getJsEventPrivilege(event: String): String? = jsEvents[event]

    /**
     * A page's call: runs the method registered under [method] for [webView] with arguments read
     * from [params]; the method answers through [callback]. An unknown method is answered with an
     * error result at once.
     */
    fun call(webView: WebView, method: String, params: JSONObject, callback: (BridgeResult) -> Unit) {
        val entry = synchronized(this) { bridges[webView]?.get(method) }
        if (entry == null) {
            callback(BridgeResult.createErrorResult("method not registered: $method", null))
            return
        }
        val answer = callback
        val context = object : IBridgeContext {
            override fun getActivity(): Activity? = webView.context as? Activity

            override fun callback(result: BridgeResult) = answer(result)
        }
        val m = entry.method
        val args = Array<Any?>(m.parameterTypes.size) { i ->
            val annotations = m.parameterAnnotations[i]
            val param = annotations.filterIsInstance<BridgeParam>().firstOrNull()
            when {
                annotations.any { it is BridgeContext } -> context
                param != null -> readParam(params, param, m.parameterTypes[i])
                else -> null
            }
        }
        try {
            m.invoke(entry.module, *args)
        } catch (e: InvocationTargetException) {
            throw e.targetException
        }
    }

    private fun readParam(params: JSONObject, param: BridgeParam, type: Class<*>): Any? {
        val name = param.value
        val def = param.defaultString
        return when (type) {
            String::class.java ->
                if (params.has(name) && !params.isNull(name)) params.optString(name) else def
            java.lang.Boolean.TYPE, java.lang.Boolean::class.java -> params.optBoolean(name, def.toBoolean())
            java.lang.Integer.TYPE, java.lang.Integer::class.java -> params.optInt(name, def.toIntOrNull() ?: 0)
            java.lang.Long.TYPE, java.lang.Long::class.java -> params.optLong(name, def.toLongOrNull() ?: 0L)
            JSONArray::class.java -> params.optJSONArray(name)
            else -> params.opt(name)
        }
    }
}

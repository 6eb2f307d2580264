/*
 * Keeps two tables of bridge methods, found by reflection on the BridgeMethod annotation. One is
 * per WebView, keyed weakly by the WebView, and the other is shared and tied to lifecycles. find
 * looks at the WebView's own table first and then at the shared lists, dropping entries whose
 * lifecycle has ended. call resolves the method, builds the argument array from the parameter
 * annotations, invokes it and passes any BridgeResult to the context. Registration and lookup
 * synchronize on this object, but call's reflection runs outside that lock.
 */
package com.bytedance.sdk.bridge

import android.arch.lifecycle.Lifecycle
import android.webkit.WebView
import com.bytedance.sdk.bridge.model.BridgeInfo
import unnamed.BridgeLifecycle
import unnamed.BridgeMethodInfo
import com.bytedance.sdk.bridge.model.BridgeResult
import com.bytedance.sdk.bridge.model.IBridgeContext
import org.json.JSONObject
import java.lang.reflect.InvocationTargetException
import java.util.WeakHashMap

/**
 * Maps the BridgeMethod methods of registered modules to the WebViews that may call them: a module registered with a
 * WebView answers that WebView's calls; one registered with a lifecycle answers every WebView's calls until that
 * lifecycle is destroyed. The WebView's own module wins over a lifecycle one.
 */
object BridgeRegistry {
    /**
     * Keys are held weakly, so a WebView's methods go away once nothing else holds that WebView.
     */
    private val webViewMethods = WeakHashMap<WebView, MutableMap<String, BridgeInfo>>()
    /**
     * One method name can map to modules from several lifecycles, newest last.
     */
    private val lifecycleMethods = HashMap<String, MutableList<BridgeInfo>>()

    @Synchronized
    fun registerModule(module: Any, lifecycle: Lifecycle, webView: WebView?) {
        if (webView != null) {
            registerModule(module, webView)
            return
        }
        val bridgeLifecycle = BridgeLifecycle(lifecycle)
        for (info in methodsOf(module)) {
            // A newer registration is appended, and find takes the last active entry, so the
            // newest module wins.
            lifecycleMethods.getOrPut(info.name) { ArrayList() }.add(BridgeInfo(module, info, true, bridgeLifecycle))
        }
    }

    @Synchronized
    fun registerModule(module: Any, webView: WebView) {
        val methods = webViewMethods.getOrPut(webView) { HashMap() }
        for (info in methodsOf(module)) {
            // A second module with the same method name on the same WebView replaces the earlier
            // entry.
            methods[info.name] = BridgeInfo(module, info)
        }
    }

    @Synchronized
    fun unregisterModule(module: Any, webView: WebView) {
        // Entries are matched by module identity. The WebView's map itself stays, even when it is
        // empty.
        webViewMethods[webView]?.values?.removeAll { it.subscriber === module }
    }

    @Synchronized
    fun find(webView: WebView, name: String): BridgeInfo? {
        // A WebView entry that is not active falls through to the lifecycle entries.
        webViewMethods[webView]?.get(name)?.takeIf { it.isActive }?.let { return it }
        val infos = lifecycleMethods[name] ?: return null
        // Pruned on every lookup. Entries with no lifecycle are kept, because their isAlive check
        // is null rather than false.
        infos.removeAll { it.lifecycle?.isAlive == false }
        return infos.lastOrNull { it.isActive }
    }

    /**
     * Calls [name] with [params]; the answer goes to [context]: the returned BridgeResult of a method that returns
     * one, or whatever the method sends itself. An unknown method, a missing required parameter or a method that
     * throws answers an error.
     */
    fun call(webView: WebView, name: String, params: JSONObject, context: IBridgeContext) {
        val info = find(webView, name)
        if (info == null) {
            context.callback(BridgeResult.createErrorResult("no bridge method $name"))
            return
        }
        val method = info.bridgeMethodInfo.method
        // Parameters without a bridge annotation are passed as null.
        val args = arrayOfNulls<Any>(method.parameterTypes.size)
        method.parameterAnnotations.forEachIndexed { i, annotations ->
            for (annotation in annotations) {
                if (annotation is BridgeContextParam) {
                    args[i] = context
                } else if (annotation is BridgeParam) {
                    // JSONObject.opt gives null for a missing key, but JSON null arrives as
                    // JSONObject.NULL and is not treated as missing.
                    val raw = if (annotation.value == "__all_params__") params else params.opt(annotation.value)
                    if (raw == null && annotation.required) {
                        context.callback(BridgeResult.createErrorResult("param ${annotation.value} is required"))
                        // Inside the inline lambda this returns from call itself, so the method is
                        // never invoked after the error is sent.
                        return
                    }
                    args[i] = convert(raw, method.parameterTypes[i], annotation)
                }
            }
        }
        try {
            val result = method.invoke(info.subscriber, *args)
            // Any other return value, including Unit, sends nothing here. Such a method answers
            // through the context itself.
            if (result is BridgeResult) {
                context.callback(result)
            }
        } catch (e: InvocationTargetException) {
            // The exception the bridge method threw is reported, not its reflective wrapper.
            context.callback(BridgeResult.createErrorResult("$name failed: ${e.targetException}"))
        } catch (e: Exception) {
            // Reflection failures land here, such as an argument of the wrong type for the method.
            context.callback(BridgeResult.createErrorResult("$name failed: $e"))
        }
    }

    private fun convert(raw: Any?, type: Class<*>, param: BridgeParam): Any? {
        return when (type) {
            // A missing value gives defaultBoolean. A Boolean passes as it is, and other values go
            // through toBoolean, so "TRUE" gives true and "yes" gives false.
            java.lang.Boolean.TYPE, java.lang.Boolean::class.java ->
                if (raw == null) param.defaultBoolean else raw as? Boolean ?: raw.toString().toBoolean()
            // For example, 12.7 gives 12, "42" gives 42, and "abc" or a missing value gives
            // defaultLong.
            java.lang.Long.TYPE, java.lang.Long::class.java ->
                if (raw == null) param.defaultLong else (raw as? Number)?.toLong() ?: raw.toString().toLongOrNull() ?: param.defaultLong
            // A missing or unreadable value gives defaultLong converted to an Int. For example,
            // "5" gives 5 and "x" with the default 0 gives 0.
            java.lang.Integer.TYPE, java.lang.Integer::class.java ->
                (raw as? Number)?.toInt() ?: raw?.toString()?.toIntOrNull() ?: param.defaultLong.toInt()
            // A value that is not already a JSONObject is parsed from its string form, and null
            // stays null.
            JSONObject::class.java -> raw as? JSONObject ?: raw?.let { JSONObject(it.toString()) }
            else -> raw?.toString()
        }
    }

    private fun methodsOf(module: Any): List<BridgeMethodInfo> {
        val infos = ArrayList<BridgeMethodInfo>()
        val types = ArrayList<Class<*>>()
        // Walks the class, the interfaces it declares directly and then each superclass in turn,
        // from the subclass upward.
        var type: Class<*>? = module.javaClass
        while (type != null) {
            types.add(type)
            types.addAll(type.interfaces)
            type = type.superclass
        }
        for (cls in types) {
            for (method in cls.declaredMethods) {
                val annotation = method.getAnnotation(BridgeMethod::class.java) ?: continue
                // The first method found with a given name wins, so an annotated method in a
                // subclass comes before one in a superclass.
                if (infos.none { it.name == annotation.value }) {
                    // Makes private annotated methods callable by invoke.
                    method.isAccessible = true
                    infos.add(BridgeMethodInfo(method, annotation.value, annotation.privilege, annotation.sync))
                }
            }
        }
        return infos
    }
}

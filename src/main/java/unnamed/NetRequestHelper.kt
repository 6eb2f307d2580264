/*
 * Turns a NetworkRequest into a call on the AdNetManager GET or POST executor, and answers either
 * synchronously or through the request's callback. For both verbs the steps run in the same order:
 * set the URL, set the POST body, add debug header overrides in debug builds, copy the headers
 * onto the executor, then dispatch. When the request has no callback, the call runs with sync()
 * and its NetworkResponse is returned; otherwise it is enqueued and request() returns null. Every
 * reply goes through AuthInfoManager.verifyAuth with its headers and body, and a rejected reply
 * becomes a failed response with empty body fields. buildQueryString produces the
 * key=value&key=value strings that RetrofitBridge feeds in here.
 */
package unnamed

import com.bytedance.novel.pangolin.net.adnet.AdNetManager
import java.io.IOException
import java.util.Locale

object NetRequestHelper {
    /**
     * Each pair is prefixed with "&" and the first "&" is then removed, so [("a","1"),("b","2")]
     * gives "&a=1&b=2" and then "a=1&b=2". Keys and values are not URL-encoded. A null or empty
     * list gives an empty string.
     */
    fun buildQueryString(queryMap: ArrayList<Pair<String, String>>?): String {
        queryMap ?: return ""
        var query = ""
        queryMap.forEach {
            query += "&${it.first}=${it.second}"
        }
        return query.replaceFirst("&", "")
    }

    /**
     * Returns null for a null request, a null method, a verb other than GET or POST, or any
     * request that has a callback, because async results arrive only through that callback. A
     * response is returned only on the synchronous path or from the exception handler.
     */
    fun request(request: NetworkRequest?): NetworkResponse? {
        request?.run {
            if (method == null) {
                return null
            }
            try {
                // The verb is compared after uppercasing, so the lowercase "get" and "post"
                // produced by RetrofitBridge.parseRequestLine match here.
                when (method!!.uppercase(Locale.getDefault())) {
                    "GET" -> {
                        val executor = AdNetManager.instance.getExecutor
                        executor.url(url)

                        // In debug builds, non-empty debug items are written into the request's
                        // own headerMap, so they stay in the map after the call. When headerMap is
                        // null they are not sent.
                        if (BuildConfig.NOVEL_DEBUG_MODE) {
                            val ppeConfig = SdkRuntime.getInstance().getDebugItem("x-use-ppe")
                            val envConfig = SdkRuntime.getInstance().getDebugItem("x-tt-env")
                            headerMap?.apply {
                                ppeConfig?.let { if(ppeConfig.value.isNotEmpty()) put("x-use-ppe", it.value) }
                                envConfig?.let { if(envConfig.value.isNotEmpty()) put("x-tt-env", it.value) }
                            }
                        }

                        // This must run after the debug insertion, or the override headers would
                        // never reach the executor.
                        headerMap?.run {
                            for (key in keys) {
                                executor.header(key, get(key))
                            }
                        }
                        if (NovelFacade.isDebugMode()) {
                            SdkLogger.logWarning(TAG, "[request] ${request.url}")
                        }
                        // The Elvis operator splits the flow: with no callback, the call runs
                        // synchronously and returns from request(); with a callback, control falls
                        // through to enqueue. If sync() returns null, the !! throws, and the catch
                        // below turns that into a failed response with code -1.
                        request.callback ?: return executor.sync()!!.let {
                            val map = it.headers
                            val json = it.body
                            // verifyAuth alone decides success. On rejection the
                            // configuration-error text is logged along with the body, and the
                            // failed response keeps the HTTP code and headers but carries empty
                            // strings instead of the body.
                            if (AuthInfoManager.verifyAuth(map as HashMap<String, String>, json)) {
                                return NetworkResponse(true, it.code(), json, json, map)
                            } else {
                                SdkLogger.logDebug(
                                    "NetConfig",
                                    "APP配置信息错误，请参考接入文档注意事项，或者咨询小说开放平台技术支持。\n错误信息如下：$json"
                                )
                                return NetworkResponse(false, it.code(), "", "", map)
                            }
                        }
                        // From here the outcome reaches the caller only through request.callback,
                        // and request() itself goes on to return null.
                        executor.enqueue(object : ExecutorCallback() {
                            override fun onFailure(call: NetExecutor?, e: IOException?) {
                                SdkLogger.logDebug("testtest1", "message fail")
                                // Transport failures use code -1 and an empty header map, with the
                                // exception message in both text fields.
                                val result = NetworkResponse(
                                    false,
                                    -1,
                                        e!!.message, e.message ?: "", HashMap()
                                )
                                this@run.callback?.invoke(result)
                            }

                            override fun onResponse(call: NetExecutor?, response: ExecutorResponse?) {
                                val map = response!!.headers
                                val json = response.body

                                if (AuthInfoManager.verifyAuth(map as HashMap<String, String>, json)) {
                                    val result = NetworkResponse(
                                        true,
                                            response.code(), json, json, map
                                    )
                                    this@run.callback?.invoke(result)
                                } else {
                                    SdkLogger.logDebug(
                                        "NetConfig",
                                        "APP配置信息错误，请参考接入文档注意事项，或者咨询小说开放平台技术支持。\n错误信息如下：$json"
                                    )
                                    val result = NetworkResponse(
                                        false,
                                            response.code(), "", "", map
                                    )
                                    this@run.callback?.invoke(result)
                                }
                            }
                        })
                    }
                    "POST" -> {
                        val executor = AdNetManager.instance.postExecutor
                        executor.url(url)

                        // Any mediaType without "application/json" is treated as a form body. para
                        // is split on "&", then each item on "="; only items with exactly one "="
                        // are kept, so "a=1&b=2&flag&c=x=y" yields {a=1, b=2}, and a repeated key
                        // keeps its last value. A null mediaType or a JSON type passes para
                        // unchanged to jsonParam.
                        if (mediaType != null) {
                            if (!mediaType!!.contains("application/json")) {
                                val paras: List<String>? = para?.split("&")
                                paras?.let {
                                    val keysMap: HashMap<String, String> =
                                        hashMapOf<String, String>()
                                    it.forEach {
                                        val keys = it.split("=")
                                        if (keys.size == 2) {
                                            keysMap.put(keys[0], keys[1])
                                            executor.formUrlParam(keysMap)
                                        }
                                    }
                                }

                            } else {
                                executor.jsonParam(para)
                            }
                        } else {
                            executor.jsonParam(para)
                        }

                        // Same debug header override as the GET branch, applied after the body is
                        // set.
                        if (BuildConfig.NOVEL_DEBUG_MODE) {
                            val ppeConfig = SdkRuntime.getInstance().getDebugItem("x-use-ppe")
                            val envConfig = SdkRuntime.getInstance().getDebugItem("x-tt-env")
                            headerMap?.apply {
                                ppeConfig?.let { if(ppeConfig.value.isNotEmpty()) put("x-use-ppe", it.value) }
                                envConfig?.let { if(envConfig.value.isNotEmpty()) put("x-tt-env", it.value) }
                            }
                        }

                        headerMap?.run {
                            for (key in keys) {
                                executor.header(key, get(key))
                            }
                        }

                        if (NovelFacade.isDebugMode()) {
                            SdkLogger.logWarning(TAG, "[request] ${url}")
                        }
                        // Synchronous POST path; it follows the same verifyAuth rules as GET.
                        request.callback ?: return executor.sync()!!.let {
                            val map = it.headers
                            val json = it.body
                            if (AuthInfoManager.verifyAuth(map as HashMap<String, String>, json)) {
                                return NetworkResponse(true, it.code(), json, json, map)
                            } else {
                                SdkLogger.logDebug(
                                    "NetConfig",
                                    "APP配置信息错误，请参考接入文档注意事项，或者咨询小说开放平台技术支持。\n错误信息如下：$json"
                                )
                                return NetworkResponse(false, it.code(), "", "", map)

                            }
                        }
                        // Asynchronous POST path; it delivers results to the callback exactly as
                        // the GET branch does.
                        executor.enqueue(object : ExecutorCallback() {
                            override fun onFailure(call: NetExecutor?, e: IOException?) {
                                SdkLogger.logDebug("testtest1", "message fail")
                                val result = NetworkResponse(
                                    false,
                                    -1,
                                        e!!.message, e.message ?: "", HashMap()
                                )
                                this@run.callback?.invoke(result)
                            }

                            override fun onResponse(call: NetExecutor?, response: ExecutorResponse?) {
                                val map = response!!.headers
                                val json = response.body
                                if (AuthInfoManager.verifyAuth(map as HashMap<String, String>, json)) {
                                    val result = NetworkResponse(
                                        true,
                                            response.code(), json, json, map
                                    )
                                    this@run.callback?.invoke(result)
                                } else {
                                    SdkLogger.logDebug(
                                        "NetConfig",
                                        "APP配置信息错误，请参考接入文档注意事项，或者咨询小说开放平台技术支持。\n错误信息如下：$json"
                                    )
                                    val result = NetworkResponse(
                                        false,
                                        response.code(), "", "", map
                                    )
                                    this@run.callback?.invoke(result)
                                }
                            }
                        })
                    }
                    else -> {
                        // Unsupported verbs produce null from the when, do not invoke the
                        // callback, and end at the final return null.
                        null
                    }
                }
            } catch (e: Exception) {
                // Exceptions raised while building or dispatching the call land here. The failed
                // response with code -1 is returned, and it is also passed to the callback if one
                // is set, so async callers still hear of setup errors.
                SdkLogger.logDebug(TAG, e.message)

                return NetworkResponse(false, -1, e.message, e.message ?: "", HashMap())
                    .apply {
                    this@run.callback?.invoke(this)
                }
            }


        }
        return null
    }

    private val TAG: String = SdkLogger.buildTag("NetUtil")

}

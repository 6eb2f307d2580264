/*
 * Serves bridge calls from a novel web page: it reports sign-in state, forwards analytics events,
 * shows dialogs and toasts, toggles a loading view, reports visibility and proxies network
 * requests. The host calls bindContext first, and most methods read the stored WebViewHost, doing
 * nothing or reporting code 0 while it is null. The @BridgeMethod annotations bind each call name
 * to its method. fetch is the longest path: it splits the page's URL, builds headers and a query
 * string, and tries a preload answer from the web view before sending the request through the
 * host's HTTP engine. One shared callback answers the page in either case.
 */
package com.bytedance.novel.channel.impl

import android.app.Activity
import android.webkit.URLUtil
import com.bytedance.sdk.bridge.BridgeContextParam
import com.bytedance.sdk.bridge.BridgeMethod
import com.bytedance.sdk.bridge.BridgeParam
import com.bytedance.sdk.bridge.JsBridgeContext
import com.bytedance.sdk.bridge.model.BridgeResult
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.bytedance.sdk.bridge.model.IBridgeContext
import java.net.URL
import java.net.URLEncoder
import java.util.Locale
import org.json.JSONObject
import unnamed.JsHandler
import unnamed.HostApplication
import unnamed.LoadingView
import unnamed.NetworkRequest
import unnamed.NetworkResponse
import unnamed.PreLoadFetcher
import unnamed.PreLoadItem
import unnamed.GsonHolder
import unnamed.SdkLogger
import unnamed.VisibilityState
import unnamed.WebViewHost

class NovelCommonJsHandler : JsHandler {
    private val TAG = SdkLogger.buildTag("NovelWebView")

    override fun getSupportName(): ArrayList<String> {
        return arrayListOf(
            METHOD_FETCH,
            METHOD_ISLOGIN,
            METHOD_LOGIN,
            METHOD_GET_STATUS_BAR_INFO,
            METHOD_DISABLE_DRAG_BACK,
            METHOD_SEND_LOG_V3,
            METHOD_ALERT,
            METHOD_TOAST,
            METHOD_VISIBLE,
            METHOD_THEME_CHANGE
        )
    }

    /**
     * Set by bindContext and read by every method that touches the web view or its container; it
     * is null until bound, and binding null clears it.
     */
    private var jsContext: WebViewHost? = null

    override fun bindContext(jsContext: WebViewHost?) {
        this.jsContext = jsContext
    }

    /**
     * Passes the event name and payload to the bound web view, and drops them when there is no
     * context or no web view.
     */
    override fun onEvent(event: String, data: String) {
        val jsContext = this.jsContext ?: return
        val webView = jsContext.webView
        SdkLogger.logDebug(TAG, "[onEvent] at common $event # $data")
        webView?.let {
            SdkLogger.logDebug(TAG, "[onEvent] at common $event # $data")
            it.onEvent(event, data)
        }
    }

    companion object {
        const val METHOD_FETCH = "novel.fetch"
        const val METHOD_LOGIN = "novel.login"
        const val METHOD_ISLOGIN = "novel.isLogin"
        const val METHOD_SENDNOTIFICATION = "novel.sendNotification"
        const val METHOD_GET_STATUS_BAR_INFO = "novel.getStatusBarInfo"
        const val METHOD_DISABLE_DRAG_BACK = "novel.disableDragBack"
        const val METHOD_SEND_LOG_V3 = "novel.sendLogV3"
        const val METHOD_UPDATE_STATE = "updateWapStayPageArg"
        const val METHOD_ALERT = "novel.alert"
        const val METHOD_TOAST = "novel.toast"
        const val METHOD_SHOW_LOADING = "showLoading"
        const val METHOD_HIDE_LOADING = "hideLoading"
        const val METHOD_VISIBLE = "novel.is_visible"
        const val METHOD_THEME_CHANGE = "novel.readerThemeChange"
    }

    /** The app has no sign-in page: the page is told the sign-in state (is_login). */
    @BridgeMethod(value = "novel.login", privilege = "private", sync = "SYNC")
    fun login(@BridgeContextParam bridgeContext: IBridgeContext?): BridgeResult {
        return isLogin(bridgeContext)
    }

    @BridgeMethod(value = "novel.isLogin", privilege = "private", sync = "SYNC")
    fun isLogin(@BridgeContextParam bridgeContext: IBridgeContext?): BridgeResult {
        // Defaults to false when there is no host instance or preference store, so the page always
        // gets a boolean.
        val loggedIn = HostApplication.findInstance()?.preferenceStore?.isLoggedIn() ?: false
        return BridgeResult.createSuccessResult(JSONObject().put("is_login", loggedIn))
    }

    @BridgeMethod(value = "novel.getStatusBarInfo", privilege = "private", sync = "SYNC")
    fun getStatusBarInfo(@BridgeContextParam bridgeContext: IBridgeContext?): BridgeResult {
        // Answers success with no payload.
        return BridgeResult.createSuccessResult()
    }

    @BridgeMethod(value = METHOD_SEND_LOG_V3, privilege = "private", sync = "SYNC")
    fun sendLogEventV3(
        @BridgeContextParam bridgeContext: IBridgeContext?
        , @BridgeParam(value = "event") name: String?
        , @BridgeParam(value = "params") params: String?
    ): BridgeResult {
        // A null event name skips reporting, but the page still gets code 0 success.
        if (name != null) {
            try {
                // Missing params become an empty object; malformed JSON throws, is logged below,
                // and the call still reports success.
                val paramsObj = JSONObject(params ?: "{}")
                // Marks the event as coming through the web bridge and overwrites any key of the
                // same name sent by the page.
                paramsObj.put("novel_event_from_channel", "web_jsb")
                HostApplication.findInstance()?.eventReporter?.onMessage(
                    name,
                    paramsObj
                )
            } catch (e: Throwable) {
                SdkLogger.logDebug(TAG, "[sendLogEventV3] ${e.message}")
            }
        }
        return BridgeResult.createSuccessResult(JSONObject().put("code", 0))
    }

    @BridgeMethod(value = METHOD_UPDATE_STATE, privilege = "private", sync = "SYNC")
    fun updateState(
        @BridgeContextParam bridgeContext: IBridgeContext?, @BridgeParam(value = "data") data: String?
    ): BridgeResult {
        // State is written only when the web view implements VisibilityState and data is non-null;
        // otherwise the call is a no-op that still reports success.
        jsContext?.let {
            (it.webView as? VisibilityState)?.let { it ->
                data?.let { arg ->
                    it.state = arg
                }
            }
        }

        return BridgeResult.createSuccessResult()
    }


    /**
     * Only a JsBridgeContext carries an Activity, and any other context gives null, which makes
     * alert return without answering.
     */
    private fun getActivity(bridgeContext: IBridgeContext?): Activity? {
        return if (bridgeContext is JsBridgeContext) {
            bridgeContext.activity
        } else {
            null
        }
    }

    @BridgeMethod(value = METHOD_ALERT, privilege = "private", sync = "ASYNC")
    fun alert(
        @BridgeContextParam bridgeContext: IBridgeContext?
        , @BridgeParam(value = "title") title: String?
        , @BridgeParam(value = "message") message: String?
        , @BridgeParam(value = "confirm_text") confirmText: String?
        , @BridgeParam(value = "cancel_text") cancelText: String?
    ) {
        // The call is async, so the page only hears back through the callbacks, and it hears
        // nothing when there is no bound context, Activity or host dialog helper.
        jsContext?.let {
            val activity = getActivity(bridgeContext) ?: return
            HostApplication.findInstance()?.dialogHelper?.showDialog(
                activity,
                title,
                message,
                confirmText,
                cancelText,
                {
                    // The first action answers code 1 and the second answers code 0.
                    bridgeContext?.callback(
                        BridgeResult.createSuccessResult(JSONObject().put("code", 1))
                    )
                }, {
                    bridgeContext?.callback(
                        BridgeResult.createSuccessResult(JSONObject().put("code", 0))
                    )
                })
        }
    }

    @BridgeMethod(value = METHOD_TOAST, privilege = "private", sync = "SYNC")
    fun toast(
        @BridgeContextParam bridgeContext: IBridgeContext?
        , @BridgeParam(value = "text") text: String?
        , @BridgeParam(value = "icon_type") iconType: String?
    ): BridgeResult {
        // 此处使用宿主的 toast
        HostApplication.findInstance()?.dialogHelper?.showToast(
            text, iconType
        )
        // Reports success even when no host instance exists and no toast was shown.
        return BridgeResult.createSuccessResult()
    }

    @BridgeMethod(value = METHOD_SHOW_LOADING, privilege = "private", sync = "SYNC")
    fun showLoading(@BridgeContextParam bridgeContext: IBridgeContext?): BridgeResult {
        jsContext?.let { jsCtx ->
            (jsCtx.container as? LoadingView)?.let {
                // Passes true only when the web view's current URL contains "waiting_hide_anim=1";
                // a missing web view or URL gives false.
                it.showLoading(jsCtx.webView?.getWebView()?.url?.contains("waiting_hide_anim=1") ?: false)
            }
        }
        return BridgeResult.createSuccessResult()
    }

    @BridgeMethod(value = METHOD_HIDE_LOADING, privilege = "private", sync = "SYNC")
    fun hideLoadingFromJS(@BridgeContextParam bridgeContext: IBridgeContext?): BridgeResult {
        jsContext?.let { jsCtx ->
            (jsCtx.container as? LoadingView)?.let {
                // Acts only when the bound container implements LoadingView.
                it.hideLoading()
            }
        }
        return BridgeResult.createSuccessResult()
    }


    @BridgeMethod(value = METHOD_VISIBLE, privilege = "private", sync = "SYNC")
    fun isVisible(@BridgeContextParam bridgeContext: IBridgeContext?): BridgeResult {
        jsContext?.let {
            (it.webView as? VisibilityState)?.let {
                // Code 1 means visible and code 0 means hidden.
                return if (it.isVisible) {
                    BridgeResult.createSuccessResult(JSONObject().put("code", 1))
                } else {
                    BridgeResult.createSuccessResult(JSONObject().put("code", 0))
                }
            }
        }
        // An unbound handler, or a web view without VisibilityState, also reports code 0, the same
        // answer as hidden.
        return BridgeResult.createSuccessResult(JSONObject().put("code", 0))
    }

    /** Only url is required: a page may leave out method (then POST), header, params and data. */
    @BridgeMethod(value = METHOD_FETCH, privilege = "private", sync = "ASYNC")
    fun fetch(
        @BridgeContextParam bridgeContext: IBridgeContext
        , @BridgeParam(value = "url", required = true) url: String
        , @BridgeParam(value = "method") method: String?
        , @BridgeParam(value = "header") headerMap: String?
        , @BridgeParam(value = "params") queryMapStr: String?
        , @BridgeParam(value = "data") formMapStr: String?
        , @BridgeParam(value = "needCommonParams") needCommonParams: Boolean
        , @BridgeParam(value = "recvJsFirstTime") recvJsFirstTime: Long
        , @BridgeParam(value = "timeout", defaultLong = -1L) timeout: Long
        , @BridgeParam(value = "enablePreLoad", defaultBoolean = false) enablePreLoad: Boolean = false
    ) {
        // Taken on entry and returned to the page as recvJsCallTime next to the page's own
        // recvJsFirstTime and the response time, so the page can time each leg.
        val recvJsCallTime = System.currentTimeMillis()
        var baseUrl = ""
        var path = ""
        val headers = HashMap<String, String>()
        // Form encoding is the default and is switched to JSON only by a content-type header
        // below.
        var contentType = "application/x-www-form-urlencoded"
        val queryMap = HashMap<String, String>()
        // The match ignores case, and a null or any other method is treated as POST.
        val isGet = "get".equals(method, true)
        var result = JSONObject()
        // 检查url
        if (!URLUtil.isNetworkUrl(url)) {
            try {
                result.put("code", 0)
                bridgeContext.callback(
                    BridgeResult.createSuccessResult(
                        result, "url is error"
                    )
                )
            } catch (e: Exception) {
                SdkLogger.logDebug(TAG, "fetch callback error $e")
            }
            return
        }
        // 格式化 payload
        try {
            URL(url).apply {
                val host = this.host
                path = this.path + if (query == null) {
                    ""
                } else {
                    "?$query"
                }
                val sb = StringBuilder()
                if (host != null) {
                    protocol?.apply {
                        sb.append(this).append("://")
                    }
                    sb.append(host)
                    // URL.port is -1 when the URL names no port, so only an explicit port is
                    // appended.
                    if (port > 0) {
                        sb.append(':').append(port)
                    }
                    sb.append("/")
                }
                baseUrl = sb.toString()
            }
            // 构建Header
            val headerObj = JSONObject(headerMap)
            headerObj.keys().forEach {
                val value = headerObj.optString(it).apply {
                    // The header name is compared without case, and any value containing "json"
                    // selects application/json for the body.
                    if (it.lowercase(Locale.getDefault()) == "content-type" && this.contains("json")) {
                        contentType = "application/json"
                    }
                }
                headers[it] = value
            }
        } catch (e: Exception) {
            SdkLogger.logDebug(TAG, "[fetch] ${e.message}")
        }
        // 构建QueryString
        try {
            // Only GET copies the page's params into the query; for POST the map starts empty and
            // the page data travels as the body.
            JSONObject(if (isGet) queryMapStr else "{}")
                .let { query ->
                    query.keys().forEach {
                        queryMap[it] = query.optString(it)
                    }
                }

        } catch (e: Exception) {
            SdkLogger.logDebug(TAG, "[fetch] ${e.message}")
        }
        // Host-supplied entries overwrite page params of the same name.
        if (needCommonParams) {
            HostApplication.findInstance()?.dialogHelper?.extraHeaders
                ?.forEach { (key: String, value: String) ->
                    queryMap[key] = value
                }
        }

        val querySB = StringBuilder()
        // Every pair is followed by "&", so {a:1, b:2} gives "a=1&b=2&" in map order, and an empty
        // map gives "".
        for ((key, value) in queryMap) {
            querySB.apply {
                append(URLEncoder.encode(key)).append("=").append(URLEncoder.encode(value))
                append("&")
            }
        }
        val query = "$querySB"
        // baseUrl stays empty when URL parsing threw above, so this second check catches URLs that
        // passed isNetworkUrl but could not be parsed.
        if (!URLUtil.isNetworkUrl(baseUrl)) {
            try {
                result.put("code", 0)
                bridgeContext.callback(
                    BridgeResult.createSuccessResult(
                        result, "url is error"
                    )
                )
            } catch (e: Exception) {
                SdkLogger.logDebug(TAG, "fetch callback error $e")
            }
            return
        }
        // The separator appends to an existing query: with path "/a?x=1" and query "k=v&",
        // querySplit is "&k=v&".
        val querySplit = if (path.contains("?")) {
            "&$query"
        } else {
            "?$query"
        }
        val reqUrl = "${if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"}${
            path.removePrefix("/")
        }${if (querySplit.isEmpty()) "" else querySplit}"

        // callBack captures this variable and reads it when it runs, so whatever value it holds at
        // that moment is what the page sees.
        var hitPrefetch = false
        // 正式请求开始
        val callBack: (NetworkResponse?) -> Unit = {
            if (it == null) {
                // A null response is answered with code 0 and "network error".
                SdkLogger.logDebug(TAG, "[callback] r is null")
                result.put("code", 0)
                bridgeContext.callback(BridgeResult.createSuccessResult(result, "network error"))
            } else {
                if (it.succeed) {
                    result.put("code", 1)
                    result.put("status", it.code)
                    result.put("response", it.data)
                    val respJsTime = System.currentTimeMillis()
                    result.put("recvJsCallTime", recvJsCallTime)
                    result.put("respJsTime", respJsTime)
                    result.put("hitPrefetch", if (hitPrefetch) "true" else "false")
                    result.put("recvJsFirstTime", recvJsFirstTime)
                    // A successful response reaches the page only when the context is a
                    // JsBridgeContext.
                    if (bridgeContext is JsBridgeContext) {
                        bridgeContext.callback(
                            BridgeResult.createSuccessResult(
                                result, "success"
                            )
                        )
                    }
                } else {
                    result.put("code", 0)
                    result.put("status", it.code)
                    result.put("hitPrefetch", if (hitPrefetch) "true" else "false")
                    result.put("error_code", it.code)
                    // A failed response without data is reported with "{}" as its response.
                    result.put("response", it.data ?: "{}")
                    bridgeContext.callback(
                        BridgeResult.createSuccessResult(
                            result, "network error"
                        )
                    )
                }
            }
        }
        val webView = jsContext?.webView
        // A preload is tried only when the web view implements PreLoadFetcher and the page asked
        // for it.
        if (webView is PreLoadFetcher && enablePreLoad) {
            // 支持预取的对象，尝试推送预取
            val jsData = runCatching {
                if (isGet) {
                    GsonHolder.getGson().fromJson(queryMapStr, JsonElement::class.java).asJsonObject
                } else {
                    GsonHolder.getGson().fromJson(formMapStr, JsonElement::class.java).asJsonObject
                }
            }.getOrElse { JsonObject() }
            // 如果预取返回支持，则修改预取状态: set before asking, as the preload's answer may reach callBack on another
            // thread before fetchResult returns; a miss resets it below
            hitPrefetch = true
            // The item is keyed by the page's path with its original query, the method and the
            // data; true means the preload owns the answer and will call callBack itself.
            if (webView.fetchResult(
                    PreLoadItem(
                        path, if (isGet) "GET" else "POST", jsData
                    ), callBack
                )
            ) {
                // 预取成型直接返回
                return
            }
        }

        // 预取失败，正式处理
        hitPrefetch = false
        // para is the raw form string for both methods, while reqUrl carries the query; headers
        // and content type come from the header parsing above.
        val networkRequest = NetworkRequest(
            url = reqUrl,
            method = if (isGet) {
                "GET"
            } else {
                "POST"
            },
            para = formMapStr,
            mediaType = contentType,
            headerMap = headers,
            callback = callBack,
            config = null
        )

        // callBack runs only after the host's HTTP engine takes the request; with no host instance
        // or engine, nothing is sent.
        HostApplication.findInstance()?.httpEngine?.execute(networkRequest)
    }
}

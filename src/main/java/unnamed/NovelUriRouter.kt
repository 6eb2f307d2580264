/*
 * Routes novel_business links to the novel reader or to a registered handler. route picks
 * handleUri when no DataSource is given and openUri otherwise, and both first copy the link with
 * its nested url tagged. A novel_reader link whose nested url has book_id and item_id starts
 * NovelReaderActivity, while other page types go to the UriHandler stored in handlers under their
 * novel_page_type. handleUri also uses settings to choose between the native reader and a handler,
 * and reports what it did through EventReporter. When the chosen method returns false, route
 * builds the tagged link again and passes it to the BUSINESS service's handleDeepLink.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.bytedance.novel.data.source.DataSource
import com.bytedance.novel.data.source.NovelDataSource
import com.bytedance.novel.view.NovelReaderActivity
import org.json.JSONException
import org.json.JSONObject
import java.net.URLDecoder
import java.net.URLEncoder
import kotlin.random.Random

class NovelUriRouter {


    /**
     * Any non-null DataSource goes to openUri, which never reads the reader settings and reports
     * no events. The tagged link built inside either call is not returned, so it is rebuilt here
     * for the fallback.
     */
    fun route(context: Context, uri: Uri, bundle: Bundle?, source: DataSource?) {
        val handle = if (source == null) {
            NovelUriRouter.handleUri(context, uri, bundle, source)
        } else {
            NovelUriRouter.openUri(context, uri, bundle, source)
        }
        if (!handle) {
            // Tags the uri and its nested url as coming from the novel SDK
            // The nested url is replaced by its tagged form below; the other parameters stay.
            val newUri = uri.buildUpon().clearQuery()
            // Every value of a repeated parameter is copied in its original order, so a=1&a=2
            // survives as two entries.
            uri.queryParameterNames.filter { it != "url" }.forEach { name ->
                uri.getQueryParameters(name).forEach { newUri.appendQueryParameter(name, it) }
            }
            // The tag is appended before url, so the result reads: the other parameters, then the
            // tag, then url, e.g. k=v&novel_business_url_tag_v1=NovelSdk_value_tag_v1&url=….
            newUri.appendQueryParameter("novel_business_url_tag_v1", "NovelSdk_value_tag_v1")
            try {
                val url = uri.getQueryParameter("url")
                url?.let {
                    val uri = Uri.parse(it)
                    uri?.let {
                        val nestedUrl = uri.buildUpon()
                        nestedUrl.appendQueryParameter("novel_business_url_tag_v1", "NovelSdk_value_tag_v1")
                        newUri.appendQueryParameter("url", URLEncoder.encode(nestedUrl.build().toString()))
                    }
                }
            } catch (e: Throwable) {
                // If anything in the try throws, the result has no url parameter at all, because
                // url was filtered out above; the outer tag remains.
                SdkLogger.logDebug(tag, e.message.toString())
            }
            val resultUri = newUri.build()
            // The elvis branch runs when the let yields null, such as when no BUSINESS service is
            // registered. The url is logged only when SdkController.isReady() is true.
            ServiceRegistry.getService<NovelBusinessService>(
                "BUSINESS"
            ).let {
                it?.handleDeepLink(context, Uri.parse(resultUri.toString()), bundle)
            } ?: SdkLogger.logDebug(tag, "Can not handle url ${if (SdkController.isReady()) resultUri.toString() else ""}")

        }
    }


    companion object Helper {
        private var tag = "NovelSdk.NovelUriHandler"
        /**
         * Maps a novel_page_type value to the UriHandler run for it. A page type with no entry, or
         * a link with no novel_page_type, makes openUri and handleUri log the link and return
         * false.
         */
        val handlers = HashMap<String, UriHandler>()


        /**
         * Returns true once a novel_reader link carries a url, even when the ids are missing or
         * starting the reader throws, so route does not fall back in those cases. Returns false
         * for any other host, a reader link without url, an unknown page type, or a handler that
         * throws.
         */
        fun openUri(context: Context, uri: Uri, bundle: Bundle?, source: DataSource?): Boolean {
            // The nested url is replaced by its tagged form below; the other parameters stay.
            val newUri = uri.buildUpon().clearQuery()
            uri.queryParameterNames.filter { it != "url" }.forEach { name ->
                uri.getQueryParameters(name).forEach { newUri.appendQueryParameter(name, it) }
            }
            newUri.appendQueryParameter("novel_business_url_tag_v1", "NovelSdk_value_tag_v1")
            try {
                val url = uri.getQueryParameter("url")
                url?.let {
                    val uri = Uri.parse(it)
                    uri?.let {
                        val nestedUrl = uri.buildUpon()
                        nestedUrl.appendQueryParameter("novel_business_url_tag_v1", "NovelSdk_value_tag_v1")
                        newUri.appendQueryParameter("url", URLEncoder.encode(nestedUrl.build().toString()))
                    }
                }
            } catch (e: Throwable) {
                SdkLogger.logDebug(tag, e.message.toString())
            }
            val resultUri = newUri.build()
            // Only the host is compared; the scheme is not, so any scheme with host novel_business
            // is routed here.
            if (uri.host == "novel_business") {
                val pageType = resultUri.getQueryParameter("novel_page_type")

                if (pageType == "novel_reader") {
                    val url = resultUri.getQueryParameter("url")
                    url?.let { urlValue ->
                        try {
                            // getQueryParameter removes only the Uri builder's escaping, so
                            // URLDecoder.decode is needed to undo the URLEncoder.encode applied
                            // while tagging.
                            var detailUrl = URLDecoder.decode(urlValue)
                            val detailUri = Uri.parse(detailUrl)
                            // The ids are read from the nested url's own parameters, not from the
                            // outer link, and both must be present.
                            val bookId = detailUri.getQueryParameter("book_id")
                            val itemId = detailUri.getQueryParameter("item_id")
                            if (bookId != null && itemId != null) {
                                if (source != null) {
                                    // Random.nextLong can be negative, so an id can look like
                                    // -42-<source text>-source. The same id keys the source in
                                    // NovelDataSource and reaches the reader as novel_data_source.
                                    val sourceId = (Random.nextLong().toString() + "-" + source.toString()) + "-source"
                                    NovelDataSource.setDataSource(source, sourceId)
                                    detailUrl = Uri.parse(detailUrl).buildUpon().appendQueryParameter("novel_data_source", sourceId).build().toString()
                                }
                                // disable_share and disable_gift are read from the outer tagged
                                // link and appended to the nested url, so the reader receives them
                                // inside NOVEL_URL.
                                val readerUrl = Uri.parse(detailUrl).buildUpon()
                                    .apply {
                                        // Only the flags the link carries are passed on.
                                        resultUri.getQueryParameter("disable_share")?.let { appendQueryParameter("disable_share", it) }
                                        resultUri.getQueryParameter("disable_gift")?.let { appendQueryParameter("disable_gift", it) }
                                    }
                                    .build().toString()
                                // The reader gets both ids as separate extras plus the full nested
                                // url, which still carries the tag and any novel_data_source.
                                val openIntent = Intent(context, NovelReaderActivity::class.java)
                                openIntent.putExtra("NOVEL_ID", bookId)
                                openIntent.putExtra("CHAPTER_ID", itemId)
                                openIntent.putExtra("NOVEL_URL", readerUrl)
                                context.startActivity(openIntent)
                                return true
                            } else {
                                SdkLogger.logDebug(tag, "Book or item is invalid $bookId $itemId")
                            }
                        } catch (e: Throwable) {
                            SdkLogger.logDebug(tag, "Open reader error ${e.message}")
                        }
                        // Reached after missing ids or a caught error, and still returns true, so
                        // route treats the link as handled.
                        return true
                    }
                    return false
                }
                // A null pageType finds no entry either, so it also ends here.
                val handler = handlers[pageType] ?: let {
                    SdkLogger.logDebug(tag, "url is illegal:$uri")
                    return false
                }
                try {
                    handler.handle(resultUri, context)
                    return true
                } catch (e: Throwable) {
                    SdkLogger.logDebug(tag, "Open reader error ${e.message}")
                }
                return false
            }
            return false
        }


        /**
         * Uses the same tagging and dispatch as openUri, with three additions. A novel_reader link
         * opens the native reader only when shouldUseNativeReader is true and isWebReaderForced is
         * false. The reader also receives KEY_ENABLE_SLIDE_BACK. Outcomes are gathered in infoJson
         * and reported as novel_sdk_launch_novel_type.
         */
        fun handleUri(context: Context, uri: Uri, bundle: Bundle?, source: DataSource?): Boolean {
            // The nested url is replaced by its tagged form below; the other parameters stay.
            val newUri = uri.buildUpon().clearQuery()
            uri.queryParameterNames.filter { it != "url" }.forEach { name ->
                uri.getQueryParameters(name).forEach { newUri.appendQueryParameter(name, it) }
            }
            newUri.appendQueryParameter("novel_business_url_tag_v1", "NovelSdk_value_tag_v1")
            try {
                val url = uri.getQueryParameter("url")
                url?.let {
                    val uri = Uri.parse(it)
                    uri?.let {
                        val nestedUrl = uri.buildUpon()
                        nestedUrl.appendQueryParameter("novel_business_url_tag_v1", "NovelSdk_value_tag_v1")
                        newUri.appendQueryParameter("url", URLEncoder.encode(nestedUrl.build().toString()))
                    }
                }
            } catch (e: Throwable) {
                SdkLogger.logDebug(tag, e.message.toString())
            }
            val infoJson = JSONObject()
            val resultUri = newUri.build()
            if (uri.host == "novel_business") {
                val pageType = resultUri.getQueryParameter("novel_page_type")

                // putOpt ignores a null value, so a link without novel_page_type leaves type unset
                // here.
                infoJson.putOpt("type", pageType)

                if (pageType == "novel_reader") {
                    // When the native reader is off, control falls through to the handler lookup
                    // with pageType novel_reader, so a handler registered under that key serves
                    // the link.
                    if (shouldUseNativeReader()) {
                        // Forcing the web reader returns false before any event is reported, which
                        // sends route to its BUSINESS fallback.
                        if (isWebReaderForced(context)) {
                            SdkLogger.logDebug(tag, "force to open web reader!")
                            return false
                        }
                        val url = resultUri.getQueryParameter("url")
                        infoJson.putOpt("type", "reader")
                        // A missing url returns false without reporting, although type has already
                        // been set to reader.
                        url?: return false
                        try {
                            var detailUrl = URLDecoder.decode(url)
                            val detailUri = Uri.parse(detailUrl)
                            val bookId = detailUri.getQueryParameter("book_id")
                            val itemId = detailUri.getQueryParameter("item_id")
                            // Slide back is true only when the nested url has
                            // reader_interactive_mode=common_back; any other value, or none, gives
                            // false.
                            val slideBack = "common_back" == detailUri.getQueryParameter("reader_interactive_mode")
                            if (bookId != null && itemId != null) {
                                if (source != null) {
                                    val sourceId = (Random.nextLong().toString() + "-" + source.toString()) + "-source"
                                    NovelDataSource.setDataSource(source, sourceId)
                                    detailUrl = Uri.parse(detailUrl).buildUpon().appendQueryParameter("novel_data_source", sourceId).build().toString()
                                }
                                val readerUrl = Uri.parse(detailUrl).buildUpon()
                                    .apply {
                                        // Only the flags the link carries are passed on.
                                        resultUri.getQueryParameter("disable_share")?.let { appendQueryParameter("disable_share", it) }
                                        resultUri.getQueryParameter("disable_gift")?.let { appendQueryParameter("disable_gift", it) }
                                    }
                                    .build().toString()
                                val openIntent = Intent(context, NovelReaderActivity::class.java)
                                openIntent.putExtra("NOVEL_ID", bookId)
                                openIntent.putExtra("CHAPTER_ID", itemId)
                                openIntent.putExtra("NOVEL_URL", readerUrl)
                                openIntent.putExtra("KEY_ENABLE_SLIDE_BACK", slideBack)
                                // status is set before startActivity; if startActivity throws, the
                                // catch overwrites it with failed and the exception message.
                                infoJson.putOpt("status", "succeed")
                                context.startActivity(openIntent)
                            } else {
                                infoJson.putOpt("status", "failed")
                                infoJson.putOpt("msg", "no id")
                                SdkLogger.logDebug(tag, "Book or item is invalid $bookId $itemId")
                            }
                        } catch (e: Throwable) {
                            infoJson.putOpt("status", "failed")
                            infoJson.putOpt("msg", e.message)
                            SdkLogger.logDebug(tag, "Open reader error ${e.message}")
                        }
                        // Reported for each outcome of the native reader path after the url check
                        // (succeeded, no id, or caught error), and the method returns true in all
                        // three.
                        EventReporter.reportEvent("novel_sdk_launch_novel_type", infoJson)
                        return true
                    }
                }
                val handler = handlers[pageType] ?: let {
                    SdkLogger.logDebug(tag, "url is illegal:$uri")
                    return false
                }
                try {
                    handler.handle(resultUri, context)
                    // A handler success returns here without reporting, so this status is never
                    // sent.
                    infoJson.putOpt("status", "succeed")
                    return true
                } catch (e: Throwable) {
                    // This failed status does not survive: control falls to the end, where status
                    // becomes no and type becomes host, while msg keeps the error text.
                    infoJson.putOpt("status", "failed")
                    infoJson.putOpt("msg", e.message)
                    SdkLogger.logDebug(tag, "Open reader error ${e.message}")
                }
            }
            // Reached for any host other than novel_business and after a handler throws; both
            // cases report status no with type host.
            infoJson.putOpt("status", "no")
            infoJson.putOpt("type", "host")
            EventReporter.reportEvent("novel_sdk_launch_novel_type", infoJson)
            return false
        }

        /**
         * Chooses the native reader or not from the SETTING service, defaulting to true when no
         * provider exists. For example, {"reader":"ab_test"} with a fallback config of
         * {"use_native":true} gives true, while {"reader":"web"} gives false.
         */
        fun shouldUseNativeReader(): Boolean {
            var usedNative = true

            val settingProvider = ServiceRegistry.getService<SettingProvider>("SETTING")
            settingProvider?.let { provider ->
                val configValue = provider.getReaderConfig()
                // Stays {} unless the ab_test branch runs, so the log below always shows {} and
                // the report shows the fallback config only for ab_test.
                var configAB = "{}"
                SdkLogger.logDebug(tag, "get config $configValue and $configAB")
                try {
                    // opt returns null for a missing reader key, which falls to else and gives
                    // false; malformed JSON throws JSONException instead.
                    val reader = JSONObject(configValue).opt("reader")
                    usedNative = when (reader) {
                        "native_reader" -> {
                            true
                        }

                        "ab_test" -> {
                            configAB = provider.getReaderFallbackConfig()
                            // optBoolean gives false when use_native is absent.
                            JSONObject(configAB).optBoolean("use_native")
                        }

                        "web" -> {
                            false
                        }

                        else -> false
                    }
                    EventReporter.reportCode(
                        "novel_sdk_parse_setting_value_result",
                        0,
                        JSONObject().put("switch", usedNative).put("setting", configValue).put("abTest", configAB)
                    )
                } catch (e: JSONException) {
                    // Bad JSON in either config selects the web path, logged with error code 1001.
                    usedNative = false
                    NovelLogger.instance.logError(
                        "novel_sdk_parse_setting_value_result",
                        1001,
                        "there is no settings value and ab test value!"
                    )
                }
            } ?: let {
                // Reached at least when no SETTING service is registered; the native reader stays
                // on, logged with error code 1002.
                usedNative = true
                NovelLogger.instance.logError(
                    "novel_sdk_parse_setting_value_result",
                    1002,
                    "there is no settings value and ab test value!"
                )
            }

            return usedNative
        }

        /**
         * True only when the local reader switch is enabled and the BUSINESS service's reader
         * preferences hold key_novel_sdk_local_reader equal to web. A missing key reads as native,
         * and a missing service gives false.
         */
        fun isWebReaderForced(context: Context): Boolean {
            if (!SettingsRegistry.config.isLocalReaderSwitchEnabled()) {
                return false
            }
            val novelBusinessService = ServiceRegistry.getService<NovelBusinessService>("BUSINESS")
            novelBusinessService?.let { service ->
                val readerConfig = service.createPreferences(context, service.getSdkAppId(), "reader")
                // This return leaves isWebReaderForced itself from inside the inline let, so the
                // elvis branch runs only when the service is null.
                return TextUtils.equals(readerConfig.getString("key_novel_sdk_local_reader", "native"), "web")
            } ?: let {
                return false
            }
        }
    }
}

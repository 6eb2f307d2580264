/*
 * Sends reader analytics through the runtime's event reporter after tagging each payload as
 * native, attaching the parsed extra from the reader's init parameters, and filling default values
 * for some empty source fields. report is skipped for a ReaderClientWrapper that has a book id.
 * The companion's reportResource reports only in that case, adding its own fields without the
 * other enrichment.
 */
package unnamed

import org.json.JSONException
import org.json.JSONObject

class ReportManager : BaseManager() {
    private val tag = "NovelSdk.ReportManager"
    override fun init() {
    }

    private val typeKey: String = "__novel_sdk_type"
    private val typeValue: String = "native"

    /**
     * Fetched on the first report call and reused afterwards.
     */
    private val reportProxy: JsBridgeHandler by lazy {
        SdkRuntime.getInstance().getEventReporter()
    }

    fun report(event: String, para: JSONObject) {
        if ((client is ReaderClientWrapper) && !(client as ReaderClientWrapper).hasNoBookId()) {
            SdkLogger.logWarning(tag, "[report] in  other data source")
            return
        }
        para.putOpt(typeKey, typeValue)
        // Missing init parameters or an empty extra add nothing; text that isn't a JSON object is
        // logged and skipped, so the event is still sent.
        val extraStr = client.readerInitPara?.initParaObject?.optString("extra", "")
        if (extraStr != null && extraStr != "") {
            try {
                val extraObj = JSONObject(extraStr)
                para.putOpt("extra", extraObj)
            } catch (e: JSONException) {
                SdkLogger.logDebug(tag, e.message)
            }
        }

        // Defaults apply only when the key is present with an empty value; an absent key stays
        // absent.
        if (para.has("category_name")) {
            val categoryName = para.optString("category_name")
            if (categoryName != null && categoryName.isEmpty()) {
                para.put("category_name", "novel_channel")
            }
        }
        if (para.has("parent_enterfrom")) {
            val parentEnterfrom = para.optString("parent_enterfrom")
            if (parentEnterfrom != null && parentEnterfrom.isEmpty()) {
                para.put("parent_enterfrom", "novel_channel_module_channel.tab")
            }
        }
        if (para.has("enter_from")) {
            val enterFrom = para.optString("enter_from")
            if (enterFrom != null && enterFrom.isEmpty()) {
                para.put("enter_from", "click_category_novel")
            }
        }
        SdkLogger.logWarning(tag, " $event ${para.toString()}")
        reportProxy.onMessage(event, para)
    }

    companion object {
        @Throws(JSONException::class)
        fun reportResource(readerClient: ReaderClient?, event: String, obj: JSONObject?) {
            if (obj != null && (readerClient is ReaderClientWrapper) && !readerClient.hasNoBookId()) {
                obj.put("from", "client")
                        .put("result_type", "novel_read")
                SdkLogger.logWarning("ReportManager", "Resource Report $event ${obj.toString()}")
                SdkRuntime.getInstance().getEventReporter().onMessage(event, obj)
            }
        }
    }
}

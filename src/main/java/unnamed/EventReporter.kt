/*
 * Forwards analytics events to the SDK runtime's event reporter and logs each one under the tag
 * "NovelSdk." plus the event name. Only para reaches the reporter; metric appears only in the log.
 */
package unnamed

import android.text.TextUtils
import com.bytedance.novel.data.source.DataSource
import org.json.JSONObject

object EventReporter {
    fun reportEvent(event: String, para: JSONObject = JSONObject(), metric: JSONObject = JSONObject()) {
        SdkRuntime.getInstance().getEventReporter().onMessage(event, para)
        SdkLogger.logWarning("NovelSdk.${event}", "para = $para metric= $metric")
    }

    fun reportEventEx(event: String, para: JSONObject, metric: JSONObject, ex: JSONObject) {
        SdkRuntime.getInstance().getEventReporter().onMessage(event, para)
        SdkLogger.logWarning("NovelSdk.${event}", "para = $para metric= $metric")
    }

    fun reportCode(tag: String, code: Int, obj: JSONObject) {
        // Writes code into the caller's object itself, so the caller sees the added field.
        obj.put("code", code)
        reportEvent(tag, obj, JSONObject())
    }

    fun reportEventFor(readerClient: ReaderClient?, event: String, para: JSONObject = JSONObject(), metric: JSONObject = JSONObject()) {
        var e = event
        if (readerClient is ReaderClientWrapper) {
            readerClient.dataSource?.let {
                val type = it.getType()
                // Only a ReaderClientWrapper whose source type isn't NOVEL gets a prefix: for
                // example, type T and event open become T_open. An empty event stays unprefixed.
                if (!TextUtils.equals(type, "NOVEL") && !TextUtils.isEmpty(e)) {
                    e = "${type}_$e"
                }
            }
        }
        reportEvent(e, para, metric)
    }

    fun reportCodeFor(readerClient: ReaderClient?, tag: String, code: Int, obj: JSONObject) {
        var t = tag
        if (readerClient is ReaderClientWrapper) {
            readerClient.dataSource?.let {
                val type = it.getType()
                if (!TextUtils.equals(type, "NOVEL") && !TextUtils.isEmpty(t)) {
                    t = "${type}_$t"
                }
            }
        }

        reportCode(t, code, obj)
    }
}

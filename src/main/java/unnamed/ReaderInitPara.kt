/*
 * Turns a reader launch URL into entry flags, a jump keyword, a chapter id, a page mode and three
 * JSON copies of every query parameter. When a business service is registered, it also loads a
 * per-book attribution record stored under a channel-specific key. For recommend, feed and
 * history-card entries it normalizes enter_from, saves the record back, and then copies the stored
 * fields into fixedInitParaObject. As a result, initParaObject carries the adjusted entry sources,
 * fixedInitParaObject carries the remembered attribution, and origInitParaObject keeps the raw
 * query values. Read these objects only after parseUrl has run.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.os.SystemClock
import android.text.TextUtils
import org.json.JSONObject

/**
 * Only constructor properties take part in the generated equals, hashCode, copy and componentN, so
 * the body fields below (flags, page mode, timings, url) are ignored by them.
 */
data class ReaderInitPara(
    var initParaObject: JSONObject = JSONObject(),
    var fixedInitParaObject: JSONObject = JSONObject(),
    var origInitParaObject: JSONObject = JSONObject(),
    private var fromRecommend: Boolean = false,
    private var fromFeedRecommend: Boolean = false,
    var startTime: Long = SystemClock.elapsedRealtime(),
    var keyWord: String = "",
    var chapterId: String = "",
    var keyWordIndex: Long = -1,
    var originalStartTime: Long = SystemClock.elapsedRealtime(),
    var fromFeedRecommendContinue: Boolean = false,
    var dataSourceKey: String = "",
    var disableMenu: Boolean = false,
    var disableShare: Boolean = false,
    var disableGift: Boolean = false
) {
    /**
     * Set only by parseUrl, and true only when is_from_feed is exactly "1".
     */
    var fromFeed: Boolean = false
        private set

    var newUser: Boolean = false
        private set

    /**
     * Stays 0 until a non-empty URL is parsed; after that it is 1 to 4.
     */
    var suggestPageMode: Int = 0
        private set

    var pageStartTime: Long = 0
    var pageEndTime: Long = 0
    var readDuration: Long = 0
    var stayTime: Long = 0
    var lastReadTime: Long = 0
    var chapterCount: Long = 0
    var referrer: String = ""
    var sourceTag: String = ""
    var url: String = ""

    fun parseUrl(url: String?, bookId: String, context: Context) {
        // A null URL changes nothing, while an empty one replaces url but keeps every other field
        // as it was.
        if (url == null) return
        this.url = url
        if (this.url.isNotEmpty()) {
            // Fresh objects stop keys from an earlier parse from leaking into this one.
            initParaObject = JSONObject()
            origInitParaObject = JSONObject()
            fixedInitParaObject = JSONObject()
            keyWord = ""
            dataSourceKey = ""
            val uri = Uri.parse(this.url)

            var enterFrom: String? = uri.getQueryParameter("enter_from")
            var parentFrom: String? = uri.getQueryParameter("parent_enterfrom")
            val recEnterFrom: String? = uri.getQueryParameter("rec_enter")
            var groupId: String? = uri.getQueryParameter("group_id")
            val recommandGroupId = uri.getQueryParameter("recommand_group_id")
            val logPb: String? = uri.getQueryParameter("log_pb")
            val categoryName: String? = uri.getQueryParameter("category_name")
            val bookIdQueryParameter = uri.getQueryParameter("book_id")
            val disableMenu: String? = uri.getQueryParameter("KEY_DISABLE_MENU_ON_START")
            // Only the exact value "1" turns the flag on; a missing parameter or any other value
            // gives false.
            this.disableMenu = disableMenu?.equals("1") ?: false
            this.disableGift = "1" == uri.getQueryParameter("disable_gift")
            this.disableShare = "1" == uri.getQueryParameter("disable_share")
            // 是否 feed 入口
            this.fromFeed = "1" == uri.getQueryParameter("is_from_feed")
            // 是否新用户
            this.newUser = "1" == uri.getQueryParameter("is_new_user")
            // 推荐的翻页模式
            val pageMode = when (uri.getQueryParameter("suggest_page_mode")) {
                "Curl" -> 1
                "Shift" -> 3
                "Slide" -> 2
                "Scroll" -> 4
                else -> 3
            }
            // The match is case-sensitive: "Slide" gives 2, while "slide", a missing value or an
            // unknown value falls back to 3.
            this.suggestPageMode = pageMode
            // 跳转位置
            this.keyWord = (
                uri.getQueryParameter("jump_position").orEmpty()
            )
            // Uri has already decoded the query value, so it is not decoded a second time: a
            // "+" or a stray '%' in the keyword stays as it is.
            if (!TextUtils.isEmpty(this.keyWord)) {
                // Only surrounding whitespace is removed, so " chapter 3 " becomes "chapter 3".
                this.keyWord = this.keyWord.trim()
            }
            // itemID
            this.chapterId = uri.getQueryParameter("item_id").orEmpty()

            this.dataSourceKey = uri.getQueryParameter("novel_data_source").orEmpty()

            // Because && binds tighter than ||, this is true when enter_from is "bookshelf" or
            // when group_id is non-empty, e.g. enter_from=search&group_id=7 gives true.
            fromRecommend =
                enterFrom != null && enterFrom.equals("bookshelf") || (groupId != null && groupId.length > 0)
            // True when either rec_enter or parent_enterfrom contains "click_headline" anywhere in
            // its value.
            fromFeedRecommend =
                recEnterFrom != null && recEnterFrom.contains("click_headline") ||
                        parentFrom != null && parentFrom.contains("click_headline")
            // Together with fromRecommend and fromFeed, this flag decides below whether the stored
            // record is rewritten.
            fromFeedRecommendContinue = "1" == uri.getQueryParameter("is_from_read_history_card")

            // For a repeated name, getQueryParameter returns the first value, so only that value
            // is stored in all three objects.
            uri.queryParameterNames?.forEach {
                if (it != null) {
                    val value = uri.getQueryParameter(it)
                    initParaObject.put(it, value)
                    fixedInitParaObject.put(it, value)
                    origInitParaObject.put(it, value)
                }
            }

            // If no service is registered, this whole block is skipped and fixedInitParaObject
            // keeps the raw query values.
            val novelBusinessService =
                ServiceRegistry.getService("BUSINESS") as NovelBusinessService?
            novelBusinessService?.let { novelBusiness ->
                val time = novelBusiness.getSdkChannel() ?: ""
                // For example, channel "abc" gives "novel_feed_abc", and a null channel gives
                // "novel_feed_".
                val key = "novel_feed_$time"
                val feedPara: String? = novelBusiness.getCustomValue(key)
                // These start empty, so when nothing is stored the rewrite below begins from blank
                // objects.
                var jsonFromStorage = JSONObject()
                var jsonForCurrent = JSONObject()
                if (feedPara != null) {
                    try {
                        // The stored string is an object whose "value" field holds a second JSON
                        // string: a map from book id to that book's record. Any parse failure
                        // falls back to an empty map.
                        val value = JSONObject(feedPara).optString("value")
                        jsonFromStorage = JSONObject(value)
                    } catch (error: Throwable) {
                        jsonFromStorage = JSONObject()
                        SdkLogger.logDebug("InitPara", error.message.toString())
                    }
                    try {
                        // optJSONObject returns null for a book with no record, and that case is
                        // replaced with an empty object below.
                        jsonForCurrent =
                            jsonFromStorage.optJSONObject(bookId)
                    } catch (error: Throwable) {
                        jsonForCurrent = JSONObject()
                        SdkLogger.logDebug("InitPara v2", error.message.toString())
                    }
                    if (jsonForCurrent == null) {
                        jsonForCurrent = JSONObject()
                    }
                }
                // Collapses a decorated parent source to its base name, e.g. parent_enterfrom
                // "xx_novel_channel_recommend" sets both parentFrom and enterFrom to
                // "novel_channel_recommend".
                if (fromFeedRecommend && !TextUtils.isEmpty(parentFrom)) {
                    if (parentFrom!!.contains("novel_channel_recommend")) {
                        parentFrom = "novel_channel_recommend"
                        enterFrom = parentFrom
                    } else if (parentFrom.contains("click_headline") ||
                        recEnterFrom != null && recEnterFrom.contains("click_headline")
                    ) {
                        parentFrom = "click_headline"
                        enterFrom = parentFrom
                    }
                }
                // Example: parent_enterfrom "search" with rec_enter "click_headline_v2" gives
                // currentGroup "click_headline" and enterFrom "click_headline". An empty or null
                // parentFrom is passed through unchanged.
                if (fromRecommend || fromFeedRecommendContinue || fromFeed) {
                    val currentGroup =
                        if (!TextUtils.isEmpty(parentFrom)) {
                            if (parentFrom!!.contains("novel_channel_recommend")) {
                                enterFrom = "novel_channel_recommend"
                                "novel_channel_recommend"
                            } else if (parentFrom.contains("click_headline")) {
                                enterFrom = "click_headline"
                                "click_headline"
                            } else {
                                if (!TextUtils.isEmpty(recEnterFrom)) {
                                    if (recEnterFrom!!.contains("click_headline")) {
                                        enterFrom = "click_headline"
                                        "click_headline"
                                    } else {
                                        parentFrom
                                    }
                                } else {
                                    parentFrom
                                }
                            }
                        } else {
                            parentFrom
                        }
                    // With org.json, putting a null value removes the key, so a missing enter_from
                    // is dropped rather than stored as null.
                    initParaObject.put("enter_from", enterFrom)
                    initParaObject.put("parent_enterfrom", currentGroup)
                    // With no group_id in the URL, the book_id query value stands in as the group.
                    if (TextUtils.isEmpty(groupId) && !TextUtils.isEmpty(bookIdQueryParameter)) {
                        groupId = bookIdQueryParameter
                    }

                    jsonForCurrent.put("enter_from", enterFrom)
                    jsonForCurrent.put("group_id", groupId)
                    jsonForCurrent.put("log_pb", logPb)
                    jsonForCurrent.put("category_name", categoryName)
                    // The record is stored under the bookId argument, not under the book_id query
                    // value, and the whole map is rewritten in one string.
                    jsonFromStorage.put(bookId, jsonForCurrent)
                    novelBusiness.putCustomValue(key, jsonFromStorage.toString())
                }

                // Stored values override the query values. A later launch of the same book without
                // attribution parameters therefore still reports the attribution saved earlier.
                if (jsonForCurrent.has("enter_from")) {
                    fixedInitParaObject.put(
                        "enter_from",
                        jsonForCurrent.optString("enter_from")
                    )
                }
                if (jsonForCurrent.has("group_id")) {
                    fixedInitParaObject.put(
                        "group_id",
                        jsonForCurrent.optString("group_id")
                    )
                }
                if (jsonForCurrent.has("log_pb")) {
                    fixedInitParaObject.put(
                        "log_pb",
                        jsonForCurrent.optString("log_pb")
                    )
                }
                if (jsonForCurrent.has("category_name")) {
                    fixedInitParaObject.put(
                        "category_name",
                        jsonForCurrent.optString("category_name")
                    )
                }
            }
        }
    }

    /**
     * Lists the constructor fields under the prefix "InitPara(", and leaves out fromFeed, newUser,
     * suggestPageMode, url and the timing fields.
     */
    override fun toString(): String {
        return "InitPara(initParaObject=" + initParaObject + ", fixedInitParaObject=" + fixedInitParaObject +
                ", origInitParaObject=" + origInitParaObject + ", fromRecommend=" + fromRecommend +
                ", fromFeedRecommend=" + fromFeedRecommend + ", startTime=" + startTime + ", keyWord=" + keyWord +
                ", chapterId=" + chapterId + ", keyWordIndex=" + keyWordIndex + ", originalStartTime=" +
                originalStartTime + ", fromFeedRecommendContinue=" + fromFeedRecommendContinue +
                ", dataSourceKey=" + dataSourceKey + ", disableMenu=" + disableMenu + ", disableShare=" +
                disableShare + ", disableGift=" + disableGift + ")"
    }
}

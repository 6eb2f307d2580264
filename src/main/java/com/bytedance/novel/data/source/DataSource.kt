/*
 * A reader calls request for content and gets the answer both as the return value and through the
 * callback, and NovelDataSource chooses which source answers. The members with bodies are
 * optional, so a source overrides only the ones it needs.
 */
package com.bytedance.novel.data.source

import android.content.Context
import com.belnevio.reader.lib.model.BookData
import com.belnevio.reader.lib.model.PageData
import io.reactivex.SingleObserver

/**
 * Where a reader gets its content from. The default source is the content server (type "NOVEL").
 */
interface DataSource {
    fun getType(): String

    /**
     * Returns the answer when it is known at once (else null) and also gives it to the callback.
     */
    fun request(request: NovelRequest, callback: DataCallback): Any?

    fun onProgress(chapterId: String, pageData: PageData?)

    /**
     * Reports the result through the observer, not through a return value.
     */
    fun addToBookShelf(data: BookData, callback: SingleObserver<String>)

    fun onDestroy()

    /** The source's own id for a chapter; null when the source keeps the reader's ids. */
    fun getOriginalId(primaryId: String, secondaryId: String): String? = null

    /** The book's page at the source; null when it has none. */
    val detailUrl: String?
        get() = null

    fun onAddBookShelfSuccess(context: Context) {
    }
}

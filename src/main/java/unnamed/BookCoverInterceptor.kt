/*
 * When enabled, puts a cover page in front of the first chapter's pages once the rest of the chain
 * has paginated them. The interceptor keeps one BookCoverLine in coverLine and reuses it for later
 * paginations.
 */
package unnamed

class BookCoverInterceptor(private val insertCover: Boolean) : Pager {
    private var coverLine: BookCoverLine? = null

    override fun process(chain: Pager.Chain): PagingResult {
        val args = chain.args
        val result = chain.proceed(args)
        if (!insertCover) {
            return result
        }

        return insertCover(args, result)
    }

    private fun insertCover(pagingArgs: PagingArgs, result: PagingResult): PagingResult {
        val list = result.pageList
        // An empty result comes back untouched, so a chapter with no pages never gets a lone
        // cover.
        if (list.isEmpty()) {
            return result
        }
        val chapter = pagingArgs.chapter
        val chapterId = chapter.key
        val chapterIndex = pagingArgs.readerClient.indexProvider.getChapterIndex(chapterId)
        val chapterName = chapter.value
        val bookData = pagingArgs.readerClient.bookInfoProvider.getBookData()
        val bookId = bookData.getBookId()

        // Only a chapter whose index in the client's index provider is 0 gets the cover; any other
        // chapter's result is returned as is.
        if (chapterIndex == 0) {
            SdkLogger.logWarning(TAG, "first chapter, insert book cover")
            // The line is built only once per interceptor, so later calls keep the first bookId
            // and chapterId even if these change.
            if (coverLine == null) {
                coverLine = BookCoverLine(bookId, chapterId, pagingArgs.readerClient.context, pagingArgs.readerClient)
            }
            // Inserted at position 0 with index 0; the other pages move up one, as the cache finds
            // a page by its index.
            list.add(0, BookCoverPageData(chapterId, 0, chapterName, coverLine!!))
            list.forEachIndexed { i, page -> page.index = i }
            return PagingResult(list)
        }

        return result
    }

    companion object {
        private val TAG = SdkLogger.buildTag("BookCoverProcessor")
    }
}

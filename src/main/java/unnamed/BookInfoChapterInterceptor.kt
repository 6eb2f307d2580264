/*
 * After the rest of the chain paginates a chapter, this sets each page's chapter id and the
 * chapter's page count. It also sets a title: a blank for a feed header page, the book name for
 * page 0, and the chapter name otherwise.
 */
package unnamed

class BookInfoChapterInterceptor : Pager {
    override fun process(chain: Pager.Chain): PagingResult {
        val args = chain.args
        val result = chain.proceed(args)
        val readerClient = args.readerClient
        val bookInfoProvider = readerClient.bookInfoProvider

        val chapterTotalPage = result.pageList.size
        result.pageList.forEach {
            it.chapterId = args.chapter.key
            it.count = chapterTotalPage
            // Reads lineList[0], so every page must have at least one line.
            if (it.lineList[0] is FeedHeaderLine) {
                it.name = " "
            } else if (it.index == 0) {
                it.name = bookInfoProvider.getBookData().getBookName()
            } else {
                it.name = args.chapter.value
            }
        }
        return result
    }
}

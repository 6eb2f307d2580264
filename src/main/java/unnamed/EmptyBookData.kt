/*
 * Book data holder seeded with a placeholder NovelSimpleInfo and a blank name.
 */
package unnamed

import com.bytedance.novel.data.NovelSimpleInfo

open class EmptyBookData(bookId: String): BookDataHolder(bookId) {

    init {
        bookData = NovelSimpleInfo(bookId, "", "", "1", "0")
        bookData.setBookName("")
    }
}

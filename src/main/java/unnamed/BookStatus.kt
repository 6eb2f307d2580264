/*
 * Classifies the book behind a chapter-detail record from its novelData fields: free or
 * limited-free status, whole-book sale type, and the story and ad flags.
 */
package unnamed

import android.text.TextUtils
import com.bytedance.novel.data.NOVEL_FREE_STATUS
import com.bytedance.novel.data.SALE_TYPE
import com.bytedance.novel.data.item.NovelChapterDetailInfo

internal fun NovelChapterDetailInfo.isFreeBook(): Boolean{
    val freeStatus = this.novelData.freeStatus
    return freeStatus == NOVEL_FREE_STATUS.FREE.value ||
            freeStatus == NOVEL_FREE_STATUS.LIMIT_FREE.value
}

internal fun NovelChapterDetailInfo.isBookBuy(): Boolean{
    return this.novelData.saleType == SALE_TYPE.BOOK.value
}

/**
 * A flag counts as set only when it is non-empty and not exactly "0". A null value counts as
 * empty, so "1" or any other text gives true.
 */
internal fun NovelChapterDetailInfo.isStoryBook(): Boolean{
    return !TextUtils.isEmpty(this.novelData.isStory()) &&
            !TextUtils.equals("0", this.novelData.isStory())
}

internal fun NovelChapterDetailInfo.isAdBook(): Boolean{
    return !TextUtils.isEmpty(this.novelData.mIsAdBook) &&
            !TextUtils.equals("0", this.novelData.mIsAdBook)
}

/*
 * Index entry built from a chapter's item id and title that keeps the whole chapter info.
 */
package unnamed

import com.bytedance.novel.data.item.NovelChapterInfo
import com.belnevio.reader.lib.model.IndexData

class NovelChapterItem(val chapterInfo: NovelChapterInfo) :
    IndexData(chapterInfo.itemId, chapterInfo.title)

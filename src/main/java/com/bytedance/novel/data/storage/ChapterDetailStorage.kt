package com.bytedance.novel.data.storage

import com.bytedance.novel.data.item.NovelChapterDetailInfo

/**
 * Chapter texts by item id.
 */
class ChapterDetailStorage : BaseStorage<NovelChapterDetailInfo>()

package com.bytedance.novel.data.storage

import com.bytedance.novel.data.item.NovelChapterInfo

/**
 * Catalog entries by item id.
 */
class NovelChapterInfoStorage : BaseStorage<NovelChapterInfo>()

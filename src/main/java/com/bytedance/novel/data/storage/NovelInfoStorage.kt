package com.bytedance.novel.data.storage

import com.bytedance.novel.data.item.NovelInfo

/**
 * Book infos by book id.
 */
class NovelInfoStorage : BaseStorage<NovelInfo>()

package com.bytedance.novel.data.storage

import com.bytedance.novel.data.ChapterPurchaseInfo

/**
 * Chapter prices by item id.
 */
class ChapterPurchaseStorage : BaseStorage<ChapterPurchaseInfo>()

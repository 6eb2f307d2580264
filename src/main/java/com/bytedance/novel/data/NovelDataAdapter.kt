/*
 * Wraps each catalog entry in a NovelChapterItem, keeping the order; a null list gives an empty
 * list rather than null.
 */
package com.bytedance.novel.data

import com.belnevio.reader.lib.model.IndexData
import com.bytedance.novel.data.item.NovelChapterInfo
import unnamed.NovelChapterItem

/**
 * Catalog entries as the reader's index entries.
 */
object NovelDataAdapter {
    fun novelChapterListToIndexData(list: List<NovelChapterInfo>?): List<IndexData> {
        return list?.map { NovelChapterItem(it) } ?: emptyList()
    }
}

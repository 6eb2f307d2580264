/*
 * Adding an entry fails compilation until DefaultDataSource's when handles it.
 */
package com.bytedance.novel.data.source

/**
 * What a NovelRequest asks a DataSource for.
 */
enum class RequestType {
    CHAPTER_DETAIL
}

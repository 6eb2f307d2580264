package com.bytedance.novel.data.source

/**
 * A request to a DataSource: the item id, what is asked for, an index and further ids and values.
 */
class NovelRequest(
    val id: String,
    val type: RequestType,
    val index: Int,
    val ids: ArrayList<String>,
    val extra: HashMap<String, String>
)

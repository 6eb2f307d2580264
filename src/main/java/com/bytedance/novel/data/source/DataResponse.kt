package com.bytedance.novel.data.source

/**
 * A DataSource's answer to a NovelRequest; data is null when it failed.
 */
class DataResponse(val request: NovelRequest, val data: Any?)

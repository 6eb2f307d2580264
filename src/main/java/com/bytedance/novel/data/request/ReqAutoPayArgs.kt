package com.bytedance.novel.data.request

/**
 * An auto-pay purchase of currentId, read after previousId.
 */
class ReqAutoPayArgs(val bookId: String, val previousId: String?, val currentId: String)

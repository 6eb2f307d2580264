package unnamed

import com.belnevio.reader.lib.model.InterceptArgs

/**
 * 拦截器上下文
 */
class InterceptContext constructor(
    private val client: ReaderClient?,
    private val dataProvider: PagingResult?,
    private val chapterProvider: PagingArgs?,
    private val args: InterceptArgs?
)

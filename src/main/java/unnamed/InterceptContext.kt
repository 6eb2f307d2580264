package unnamed

import com.belnevio.reader.lib.model.InterceptArgs

/**
 * 拦截器上下文
 */
class InterceptContext constructor(
    private val client: ReaderClient?,
    private val pagingResult: PagingResult?,
    private val pagingArgs: PagingArgs?,
    private val args: InterceptArgs?
)

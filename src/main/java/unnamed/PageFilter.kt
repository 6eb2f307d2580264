package unnamed

import com.belnevio.reader.lib.model.PageData

/**
 * 页面过滤接口，根据这个接口自定义一个匹配规则
 */

interface PageFilter {

    /**
     * 是否接受该页面
     * @param item PageData
     * @return Boolean true 接受，false 跳过
     */

    fun accept(item: PageData): Boolean
}

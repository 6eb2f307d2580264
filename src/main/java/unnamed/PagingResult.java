/*
 * Holds the page list produced by a pager, kept as given and not copied.
 */
package unnamed;

import com.belnevio.reader.lib.model.PageData;

import java.util.List;

public class PagingResult {
    private final List<PageData> pageList;

    public PagingResult(List<PageData> pageList) {
        this.pageList = pageList;
    }

    public List<PageData> getPageList() {
        return pageList;
    }
}

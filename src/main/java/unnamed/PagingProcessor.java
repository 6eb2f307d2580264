/*
 * Default paging step: it splits the chapter's lines into pages sized to the viewport and tags
 * each page with its place among those pages. It then lays out the lines and reports start and end
 * through the event handler, with the pages also sent on the event bus. It never calls proceed, so
 * it ends any chain it sits in.
 */
package unnamed;

import android.graphics.Rect;

import com.belnevio.reader.lib.model.OriginalPagingEndArgs;
import com.belnevio.reader.lib.model.PageData;

import java.util.List;

/**
 * 默认是对全文拆页
 */
public class PagingProcessor implements Pager {
    @Override
    public PagingResult process(Chain chain) {
        Logger.i("begin to process paging, line size = " + chain.getArgs().getLineList().size());
        PagingArgs args = chain.getArgs();
        ReaderClient readerClient = args.getReaderClient();

        long startTime = System.currentTimeMillis(), duration;
        readerClient.getEventHandler().onPagingStart(args.getChapter().getKey(), args.getChapter().getValue());
        Rect rect = args.getReaderClient().getViewport().getViewport();
        List<PageData> pageList = PageBuilder.splitPages(args.getLineList(), rect);
        // 给每一页添加标记
        for (int i = 0; i < pageList.size(); i++) {
            PageData data = pageList.get(i);
            data.setOriginalIndex(i);
            data.setOriginalPageCount(pageList.size());
            data.setTag(PageData.IS_ORIGINAL_PAGE, true);
            if (i == pageList.size() - 1) {
                data.setTag(PageData.IS_ORIGINAL_LAST_PAGE, true);
            }
        }
        PageBuilder.layoutLines(rect, pageList);
        // Sent after layoutLines, so listeners receive pages whose lines are already positioned.
        args.getReaderClient().getEventBus().dispatch(new OriginalPagingEndArgs(args.getChapter().getKey(), pageList));
        duration = System.currentTimeMillis() - startTime;
        Logger.responseLog("章节原始内容排版完成, chapterId = %s, page size = %d. 耗时: %dms.",
                args.getChapter().getKey(), pageList.size(), duration);
        readerClient.getEventHandler().onPagingEnd(args.getChapter().getKey(), args.getChapter().getValue());
        return new PagingResult(pageList);
    }
}

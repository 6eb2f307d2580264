/*
 * Plugin receiving progress callbacks during loading: task start and end with a ChangeType,
 * chapter load start by id, each loaded page, and named paging, data loading and line parsing
 * steps with values.
 */
package unnamed;

import com.belnevio.reader.lib.model.PageData;

public interface ReaderEventHandler extends ReaderClientAware {

    void onTaskStart(ReaderEvents.ChangeType type);

    void onPageLoaded(PageData page);

    void onChapterLoadStart(String cid);

    void onPagingStart(String event, String value);

    void onDataLoading(String event, boolean value);

    void onTaskEnd(ReaderEvents.ChangeType type);

    void onPagingEnd(String event, String value);

    void onLineParsing(String event, boolean value);

    void onPaging(String event, boolean value);
}

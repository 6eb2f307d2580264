package unnamed;

import com.belnevio.reader.lib.model.PageData;

/**
 * Receives change, page-load and chapter-load notifications, plus string and boolean values keyed
 * by event name.
 */
public interface ReaderEventHandler extends ReaderClientAware {

    void onChange(ReaderEvents.ChangeType type);

    void onPageLoaded(PageData page);

    void onChapterLoaded(String cid);

    void setString(String event, String value);

    void setBoolean(String event, boolean value);

    void onChangeEnd(ReaderEvents.ChangeType type);

    void logString(String event, String value);

    void logBoolean(String event, boolean value);

    void logBooleanEvent(String event, boolean value);
}

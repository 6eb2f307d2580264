package unnamed;

import com.belnevio.reader.lib.model.PageData;

/**
 * 阅读事件的空实现，按需覆写
 */
public class ReaderPluginAdapter implements ReaderEventHandler {
    /**
     * Every event callback is empty, so subclasses override only the events they need.
     */
    protected ReaderClient readerClient;

    @Override
    public void attachReaderClient(ReaderClient client) {
        this.readerClient = client;
        // Runs after readerClient is assigned.
        onAttached();
    }

    protected void onAttached() {
    }

    @Override
    public void release() {
        // After release readerClient is null, so callbacks arriving later must not use it.
        this.readerClient = null;
    }

    @Override
    public void onEventStart(ReaderEvent.Args args) {
    }

    @Override
    public void onPageChange(PageData data) {
    }

    @Override
    public void onChapterChange(String chapterId) {
    }

    @Override
    public void onPagingStart(String chapterId, String value) {
    }

    @Override
    public void onChapterStart(String chapterId, boolean flag) {
    }

    @Override
    public void onEventEnd(ReaderEvent.Args args) {
    }

    @Override
    public void onPagingEnd(String chapterId, String value) {
    }

    @Override
    public void onChapterEnd(String chapterId, boolean flag) {
    }

    @Override
    public void onChapterUpdate(String chapterId, boolean flag) {
    }

}

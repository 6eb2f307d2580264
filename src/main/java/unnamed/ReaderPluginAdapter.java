/*
 * Reader event handler with every callback left empty, so subclasses override only the events they
 * need. The reader client is stored before onAttached runs, so the hook can already use
 * readerClient. Release sets it back to null, so code running after release can't rely on the
 * client.
 */
package unnamed;

import com.belnevio.reader.lib.model.PageData;

/**
 * 阅读事件的空实现，按需覆写
 */
public class ReaderPluginAdapter implements ReaderEventHandler {
    protected ReaderClient readerClient;

    @Override
    public void attachReaderClient(ReaderClient client) {
        this.readerClient = client;
        onAttached();
    }

    protected void onAttached() {
    }

    @Override
    public void release() {
        this.readerClient = null;
    }

    @Override
    public void onTaskStart(ReaderEvents.ChangeType args) {
    }

    @Override
    public void onPageLoaded(PageData data) {
    }

    @Override
    public void onChapterLoadStart(String chapterId) {
    }

    @Override
    public void onPagingStart(String chapterId, String value) {
    }

    @Override
    public void onDataLoading(String chapterId, boolean flag) {
    }

    @Override
    public void onTaskEnd(ReaderEvents.ChangeType args) {
    }

    @Override
    public void onPagingEnd(String chapterId, String value) {
    }

    @Override
    public void onLineParsing(String chapterId, boolean flag) {
    }

    @Override
    public void onPaging(String chapterId, boolean flag) {
    }

}

/*
 * Base for reader plugins: it stores the client on attach, then calls the onAttached hook, and
 * clears the client on release.
 */
package unnamed;

/**
 * 阅读插件基类
 */
public abstract class ReaderPlugin implements ReaderClientAware {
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
}

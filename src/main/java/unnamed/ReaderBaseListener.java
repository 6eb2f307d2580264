/*
 * No-op base TouchHandler that stores the reader client. Subclasses override the touch callbacks
 * they need, and onInit, which runs right after a client is attached.
 */
package unnamed;

public class ReaderBaseListener implements TouchHandler {
    protected ReaderClient readerClient;

    @Override
    public void resetTouch() {
    }

    @Override
    public void onTouchDown(PagerTouchState touchState) {
    }

    @Override
    public void cancelTouch() {
    }

    @Override
    public void onTouchMove(PagerTouchState touchState) {
    }

    @Override
    public void onTouchUp(PagerTouchState touchState) {
    }

    protected void onInit() {
    }

    @Override
    public void attachReaderClient(ReaderClient readerClient) {
        this.readerClient = readerClient;
        this.onInit();
    }

    @Override
    public void release() {
        // Subclasses that use readerClient after release will see null.
        this.readerClient = null;
    }
}

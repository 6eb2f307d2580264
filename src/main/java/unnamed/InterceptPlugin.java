/*
 * Interceptor base that stores the attached reader client, calls the onAttached hook right after
 * storing it, and clears the client on release; intercept does nothing.
 */
package unnamed;

import com.belnevio.reader.lib.model.InterceptArgs;

/**
 * 拦截插件的空实现
 */
public class InterceptPlugin implements Interceptor {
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
    public void intercept(InterceptArgs interceptArgs) {

    }

}

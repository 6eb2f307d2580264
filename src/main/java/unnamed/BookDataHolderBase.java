/*
 * Keeps the current book data in a field and forwards every setBookData value to an
 * ObserverDispatcher that calls the registered listeners. The field is written before the
 * dispatch, so a listener that calls getBookData sees the new value. Calling dispatch directly
 * notifies the listeners without changing the stored value. release is passed straight to the
 * dispatcher.
 */
package unnamed;

import com.belnevio.reader.lib.model.BookData;

/**
 * Holds the book data of a reader session and sends every new value to its listeners.
 */
public abstract class BookDataHolderBase<T extends BookData> implements BookInfoProvider<T> {
    protected T bookData;
    private final ObserverDispatcher<T> listeners = new ObserverDispatcher<>(true);

    @Override
    public T getBookData() {
        return bookData;
    }

    /**
     * Stores the book data, then listeners receive it on the main thread.
     */
    @Override
    public void setBookData(T bookData) {
        this.bookData = bookData;
        dispatch(bookData);
    }

    @Override
    public void addListener(Listener<T> listener) {
        listeners.addListener(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.removeListener(listener);
    }

    @Override
    public void dispatch(T data) {
        listeners.dispatch(data);
    }

    @Override
    public void release() {
        listeners.release();
    }
}

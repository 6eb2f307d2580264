/*
 * Observable holder of the book's data, typed to a BookData subtype.
 */
package unnamed;

import com.belnevio.reader.lib.model.BookData;

public interface BookInfoProvider<T extends BookData> extends Observable<T> {

    T getBookData();

    void setBookData(T bookData);
}

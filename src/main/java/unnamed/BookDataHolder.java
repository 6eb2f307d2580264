/*
 * Holds one book's data, created for the given book id with an empty name and the completed flag
 * set to false.
 */
package unnamed;

import com.belnevio.reader.lib.model.BookData;

/**
 * 书籍相关的信息由BookDataHolder 管理
 */
public class BookDataHolder extends BookDataHolderBase<BookData> {
    public BookDataHolder(String bookId) {
        bookData = new BookData(bookId);
        bookData.setBookName("");
        bookData.setBookCompleted(false);
    }
}

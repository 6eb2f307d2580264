/*
 * Holds the book id and type used for a bookshelf check.
 */
package unnamed

class BookShelfParams(val bookId: String?, val bookType: String?)

/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package unnamed;

/**
 * The chapter index of a book could not be loaded.
 */
public class IndexException extends Exception {
    public IndexException(String message) {
        super(message);
    }
}

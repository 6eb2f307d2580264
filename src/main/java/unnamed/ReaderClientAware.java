/*
 * Parts that ReaderClient hands itself to at construction.
 */
package unnamed;

public interface ReaderClientAware extends Releasable {
    void attachReaderClient(ReaderClient client);
}

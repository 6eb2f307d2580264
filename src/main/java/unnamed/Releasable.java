/*
 * Single release hook implemented by the reader's pluggable parts.
 */
package unnamed;

public interface Releasable {
    void release();
}

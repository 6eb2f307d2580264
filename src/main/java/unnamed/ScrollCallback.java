/*
 * Pair of callbacks marking when scrolling starts and stops.
 */
package unnamed;

public interface ScrollCallback {
    void onScrollStart();

    void onScrollStop();
}

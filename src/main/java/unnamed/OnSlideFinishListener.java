/*
 * Implemented by whoever wants a say when a slide-back gesture ends.
 */
package unnamed;

public interface OnSlideFinishListener {
    /**
     * @return true when the listener handled the end of the slide, so the page is not closed.
     */
    boolean onSlideFinish();
}

package unnamed;

/**
 * Callback for slide state.
 */
@Deprecated
public interface SlideEventListener {
    /**
     * Slide start.
     */
    void onSlideStart();

    /**
     * Slide end.
     */
    void onSlideEnd();

    /**
     * Slide cancel.
     */
    void onSlideCancel();

    /**
     * Slide finish.
     */
    void onSlideFinish();
}

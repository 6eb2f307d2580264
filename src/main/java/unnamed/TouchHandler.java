/*
 * Plugin receiving touch down, move and up with PagerTouchState, plus cancel and reset.
 */
package unnamed;

public interface TouchHandler extends ReaderClientAware {
    void resetTouch();

    void onTouchDown(PagerTouchState state);

    void cancelTouch();

    void onTouchMove(PagerTouchState state);

    void onTouchUp(PagerTouchState state);
}

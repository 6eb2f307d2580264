/*
 * Callbacks for touch start and end, long press, and selection start and end.
 */
package unnamed;

public interface TouchEventListener {
    void onTouchStart();

    void onTouchEnd();

    void onLongPress(PagerTouchState state);

    void onSelectStart(PagerTouchState state);

    void onSelectEnd(PagerTouchState state);
}

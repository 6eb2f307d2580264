/*
 * Event bus contract: typed listener registration, dispatch of any object, and release.
 */
package unnamed;

public interface EventBus extends Releasable {
    <T> void addListener(Listener<T> receiver);

    void dispatch(Object event);

    void removeListener(Listener receiver);
}

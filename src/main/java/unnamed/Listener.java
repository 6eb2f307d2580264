/*
 * Generic single-method callback receiving one event of type T.
 */
package unnamed;

public interface Listener<T> {
    void onEvent(T o);
}

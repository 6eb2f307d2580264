package unnamed;

/**
 * Delivers posted events to receivers registered for their type.
 */
public interface EventBus extends Releasable {
    <T> void register(Listener<T> receiver);

    void post(Object event);

    void unregister(Listener receiver);
}

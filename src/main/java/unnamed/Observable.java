package unnamed;

/**
 * Lets listeners subscribe to values of DATA, and releases them when release() is called.
 */
public interface Observable<DATA> extends Releasable {
    void removeListener(Listener listener);

    void dispatch(DATA data);

    void addListener(Listener<DATA> listener);
}

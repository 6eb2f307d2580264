package unnamed;

/**
 * Decides whether a value should be dispatched to listeners.
 */
public interface Filter2<DATA> {
    boolean test(DATA data);
}
